/*
 * On click, clears the owning FileViewFragment's error code first, then requests a sync with the
 * first flag false and the second true.
 */
package app.feed;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final FileViewFragment owner;

    RefreshClickListener(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    public final void onClick(View view) {
        FileViewFragment t = this.owner;
        FileViewFragment.clearErrorCode(t);
        t.requestSync(false, true);
    }
}

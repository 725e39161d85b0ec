/*
 * On click, requests a sync from the owning FileViewFragment, passing true for both flags.
 */
package app.feed;

import android.view.View;

final class OpenFileClickListener implements View.OnClickListener {
    final FileViewFragment owner;

    OpenFileClickListener(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    public final void onClick(View view) {
        this.owner.requestSync(true, true);
    }
}

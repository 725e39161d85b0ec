/*
 * On click, calls openFile on the owning FileViewFragment.
 */
package app.feed;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final FileViewFragment owner;

    RetryClickListener(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    public final void onClick(View view) {
        this.owner.openFile();
    }
}

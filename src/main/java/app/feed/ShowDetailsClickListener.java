/*
 * On click, calls cancelDownload on the owning FileViewFragment.
 */
package app.feed;

import android.view.View;

final class ShowDetailsClickListener implements View.OnClickListener {
    final FileViewFragment owner;

    ShowDetailsClickListener(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    public final void onClick(View view) {
        this.owner.cancelDownload();
    }
}

/*
 * On click, forwards a toggle request to the fragment's preview listener, cast to
 * FilePagerFragment; when no preview listener is set, the click does nothing.
 */
package app.feed;

import android.view.View;

import app.results.FilePagerFragment;

final class CancelDownloadClickListener implements View.OnClickListener {
    final FileViewFragment owner;

    CancelDownloadClickListener(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    public final void onClick(View view) {
        FileViewFragment t = this.owner;
        if (t.peekPreviewListener(t) != null) {
            ((FilePagerFragment) t.peekPreviewListener(t)).onToggleRequested();
        }
    }
}

/*
 * Watches one path and, on an attribute change or a close after writing, asks the owning
 * fragment's stamp whether the local copy changed; if it did, it starts an upload.
 */
package app.feed;

import android.os.FileObserver;

final class FileChangeObserver extends FileObserver {
    final FileViewFragment owner;

    FileChangeObserver(FileViewFragment fileViewFragment, String str) {
        super(str);
        this.owner = fileViewFragment;
    }

    public final void onEvent(int event, String path) {
        // 4 and 8 are FileObserver.ATTRIB and FileObserver.CLOSE_WRITE; every other event is
        // ignored.
        if (event == 4 || event == 8) {
            FileViewFragment fileViewFragment = this.owner;
            if (fileViewFragment.peekSyncTracker(fileViewFragment).isModified(fileViewFragment.peekLocalPath(fileViewFragment))) {
                FileViewFragment.triggerUpload(fileViewFragment);
            }
        }
    }
}

/*
 * Records a file's size and last-modified time so a later call can tell whether the file on disk
 * has changed. capture takes the snapshot, or resets it for an empty path, and isModified compares
 * the file's current values against it.
 */
package app.feed;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public final class FileStamp implements Serializable {
    private long size;
    private long lastModified;

    public final boolean isModified(String str) {
        // An unset stamp never reports a change. Neither does a file whose length is now 0, which
        // includes a missing file. For example, a stamp of 100 bytes against a 0-byte file returns
        // false.
        if (this.size > 0 && this.lastModified > 0 && !TextUtils.isEmpty(str)) {
            File file = new File(str);
            long length = file.length();
            long lastModified = file.lastModified();
            if (length > 0 && this.lastModified > 0 && (length != this.size || lastModified != this.lastModified)) {
                return true;
            }
        }
        return false;
    }

    public final void reset() {
        this.size = 0;
        this.lastModified = 0;
    }

    public final void capture(String str) {
        if (!TextUtils.isEmpty(str)) {
            File file = new File(str);
            this.size = file.length();
            this.lastModified = file.lastModified();
            return;
        }
        reset();
    }
}

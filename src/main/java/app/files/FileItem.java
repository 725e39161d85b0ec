package app.files;

import android.text.TextUtils;

import java.io.Serializable;

import app.results.ImagePreviewFragment;
import app.results.TextPreviewFragment;

/**
 * A file handed to the preview pages: where it lives, its name, the remote id its download and
 * permissions are looked up by, and its size. Two elements are the same file when their paths
 * match, ignoring case.
 */
public final class FileItem implements Serializable {
    private final String path;
    private final String name;
    private final String remoteId;
    private final long size;
    private final boolean readOnly;
    /**
     * Set once the file could not be opened; the preview is then no longer offered.
     */
    private boolean failed;

    public FileItem(String path, String name, String remoteId, long size, boolean readOnly) {
        this.path = path;
        this.name = name;
        this.remoteId = remoteId;
        this.size = size;
        this.readOnly = readOnly;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * The formatted size shown in progress messages, or null when the size is not known.
     */
    public String getDisplayName() {
        // A size of 0 or below counts as unknown, so no formatted size is produced.
        return size > 0 ? FileUtils.formatFileSize(size) : null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isPreviewable() {
        // A null name is never previewable. Otherwise the image and text preview checks decide.
        return !failed && name != null && (ImagePreviewFragment.isImageFile(name) || TextPreviewFragment.isTextFile(name));
    }

    public boolean isDownloadable() {
        // A null or empty path leaves nothing to download.
        return !failed && !TextUtils.isEmpty(path);
    }

    /**
     * Nothing clears this flag. After the call, isPreviewable and isDownloadable stay false.
     */
    public void markFailed() {
        failed = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileItem)) {
            return false;
        }
        String otherPath = ((FileItem) obj).path;
        // Paths are compared ignoring case, so "/Docs/A.txt" and "/docs/a.txt" are the same file.
        // Two null paths are equal.
        return path == null ? otherPath == null : path.equalsIgnoreCase(otherPath);
    }

    @Override
    public int hashCode() {
        // Lower-cased so that paths equal ignoring case hash alike, which equals relies on.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}

/*
 * Holds a file's id, current and previous local path and hash, the server hash, and a baseline of
 * last known hash and cached size used to detect change. isStale checks the current local hash and
 * the file on disk against that baseline, and updateServerInfo moves the baseline forward.
 */
package storage.model;

import android.text.TextUtils;

import app.files.FileUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A class representing the metadata of a local file
 */
public final class FileInfo implements Serializable {
    private long cachedSize;
    private String id;
    private String lastKnownHash;
    private String localHash;
    private String localPath;
    private String previousLocalHash;
    private String previousLocalPath;
    private String serverHash;

    public FileInfo(long cachedSize, String id, String localPath, String serverHash, String localHash) {
        // Leaves the previous path and hash null; cachedSize comes first here but last in the full
        // constructor.
        this(id, (String) null, (String) null, localPath, serverHash, localHash, cachedSize);
    }

    public FileInfo(String id, String previousLocalPath, String previousLocalHash, String localPath, String serverHash, String localHash, long cachedSize) {
        this.id = id;
        this.previousLocalPath = previousLocalPath;
        this.previousLocalHash = previousLocalHash;
        this.localPath = FileUtils.shortenPath(localPath);
        this.serverHash = serverHash;
        this.localHash = localHash;
        // The baseline starts equal to the local hash, so a new object is not stale by hash until
        // setLocalHash changes it.
        this.lastKnownHash = localHash;
        this.cachedSize = cachedSize;
    }

    public final String getPreviousLocalPath() {
        return this.previousLocalPath;
    }

    public final String getPreviousLocalHash() {
        return this.previousLocalHash;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    public final long getCachedSize() {
        return this.cachedSize;
    }

    public final String getServerHash() {
        return this.serverHash;
    }

    public final String getLocalHash() {
        return this.localHash;
    }

    public final boolean isStale() {
        // TextUtils.equals compares null-safely. Example: built with local hash h1, then
        // setLocalHash(h2) makes this true until updateServerInfo(h2, n).
        if (!TextUtils.equals(this.localHash, this.lastKnownHash)) {
            return true;
        }
        File file = new File(this.localPath);
        // A missing file, or a length other than the cached size, such as 120 bytes against 100
        // cached, also counts as stale.
        if (!file.exists() || file.length() != this.cachedSize) {
            return true;
        }
        return false;
    }

    public final void setPreviousLocalPath(String previousLocalPath) {
        this.previousLocalPath = previousLocalPath;
    }

    public final void setPreviousLocalHash(String previousLocalHash) {
        this.previousLocalHash = previousLocalHash;
    }

    /**
     * Stores the path as given, without the FileUtils.shortenPath step the constructor applies.
     */
    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final void setServerHash(String serverHash) {
        this.serverHash = serverHash;
    }

    public final void setLocalHash(String localHash) {
        this.localHash = localHash;
    }

    /**
     * Only the baseline changes; serverHash keeps its value until setServerHash.
     */
    public final void updateServerInfo(String hash, long size) {
        this.lastKnownHash = hash;
        this.cachedSize = size;
    }
}

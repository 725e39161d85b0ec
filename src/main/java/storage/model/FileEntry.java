/*
 * Pairs an optional FileInfo, fixed at construction, with a transfer buffer and its offset, size,
 * timestamp and title. Path, revision and checksum are read through the FileInfo as its local
 * path, server hash and local hash, and come back null when there is none.
 */
package storage.model;

import java.io.Serializable;

/**
 * A class representing an entry of a local file
 */
public final class FileEntry implements Serializable {
    public byte[] content;
    public long offset;
    public long size;
    public long timestamp;
    private FileInfo fileInfo;
    public String title;

    public FileEntry(FileInfo fileInfo) {
        // Starts with no title or content and zero offset, size and timestamp.
        this(fileInfo, (String) null, (byte[]) null, 0, 0, 0);
    }

    public FileEntry(FileInfo fileInfo, String title, byte[] content, long offset, long size, long timestamp) {
        this.fileInfo = fileInfo;
        this.title = title;
        this.content = content;
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
    }

    public final FileInfo getFileInfo() {
        return this.fileInfo;
    }

    public final String getPath() {
        FileInfo fileInfo = this.fileInfo;
        if (fileInfo == null) {
            return null;
        }
        return fileInfo.getLocalPath();
    }

    public final String getRevision() {
        FileInfo fileInfo = this.fileInfo;
        if (fileInfo == null) {
            return null;
        }
        return fileInfo.getServerHash();
    }

    public final String getChecksum() {
        FileInfo fileInfo = this.fileInfo;
        if (fileInfo == null) {
            return null;
        }
        return fileInfo.getLocalHash();
    }

    /**
     * Forwards to FileInfo.updateServerInfo, which moves its staleness baseline; does nothing
     * without a FileInfo.
     */
    public final void updateRemoteInfo(String hash, long size) {
        FileInfo fileInfo = this.fileInfo;
        if (fileInfo != null) {
            fileInfo.updateServerInfo(hash, size);
        }
    }
}

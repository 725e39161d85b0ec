/*
 * Describes a file that has to be fetched, with result code 23: its hash, size and key id, plus an
 * optional FileEntry, and isResumable is true only when that entry is present.
 */
package results;

import storage.model.FileEntry;

/**
 * Code 23: the file has to be downloaded. With an entry, an interrupted download is resumed.
 */
public final class DownloadInfo extends TaskResult {
    private final String hash;
    private final long size;
    private final int keyId;
    private final FileEntry entry;

    /**
     * Takes keyId before size, the reverse of the full constructor, and passes a null entry, so
     * isResumable returns false.
     */
    public DownloadInfo(String hash, int keyId, long size) {
        this(hash, size, keyId, null);
    }

    public DownloadInfo(String hash, long size, int keyId, FileEntry entry) {
        super(23);
        this.hash = hash;
        this.size = size;
        this.keyId = keyId;
        this.entry = entry;
    }

    public final String getHash() {
        return this.hash;
    }

    public final long getSize() {
        return this.size;
    }

    public final int getKeyId() {
        return this.keyId;
    }

    public final FileEntry getEntry() {
        return this.entry;
    }

    public final boolean isResumable() {
        return this.entry != null;
    }
}

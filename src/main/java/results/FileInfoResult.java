package results;

/**
 * Server state of a file from a HEAD request: content hash (ETag), key id and size.
 */
public final class FileInfoResult extends TaskResult {
    private final String hash;
    /**
     * mode holds the key id named in the class comment.
     */
    private final int mode;
    private final long size;

    /**
     * Code 0; hash, key id and size come from the HEAD response.
     */
    public FileInfoResult(String hash, int mode, long size) {
        super(0);
        this.hash = hash;
        this.mode = mode;
        this.size = size;
    }

    public final String getHash() {
        return this.hash;
    }

    public final int getMode() {
        return this.mode;
    }

    public final long getSize() {
        return this.size;
    }
}

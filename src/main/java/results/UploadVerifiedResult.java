package results;

/**
 * How many bytes of a spooled upload the server already holds.
 */
public final class UploadVerifiedResult extends TaskResult {
    private final long offset;

    public UploadVerifiedResult(long offset) {
        super(0);
        this.offset = offset;
    }

    public final long getOffset() {
        return this.offset;
    }
}

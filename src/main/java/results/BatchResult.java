package results;

/**
 * A batch that stopped or left items out: code and message of the failure and how many items
 * succeeded.
 */
public final class BatchResult extends TaskResult {
    private final boolean external;
    private final int count;

    /**
     * Code and message go to TaskResult in the order (code, message). external and count have no
     * getters.
     */
    public BatchResult(boolean external, String message, int code, int count) {
        super(code, message);
        this.external = external;
        this.count = count;
    }
}

package results;

/**
 * Result of a batch: how many items failed.
 */
public final class CountResult extends TaskResult {
    private final int count;

    public CountResult(int count) {
        // Code 0 even when items failed; count carries the failures.
        super(0);
        this.count = count;
    }

    public final int getCount() {
        return count;
    }
}

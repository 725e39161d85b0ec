package results;

/**
 * Whether the looked-up object is already at the target location.
 */
public final class FolderStateResult extends TaskResult {
    private final boolean sameLocation;

    /**
     * Code 0 either way; sameLocation carries the answer.
     */
    public FolderStateResult(boolean sameLocation) {
        super(0);
        this.sameLocation = sameLocation;
    }

    public final boolean isSameLocation() {
        return this.sameLocation;
    }
}

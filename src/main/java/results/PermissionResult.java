package results;

import sharing.PermissionLevel;

/**
 * The permission level that was granted.
 */
public final class PermissionResult extends TaskResult {
    private final PermissionLevel level;

    /**
     * Code 0; the level is stored but has no getter.
     */
    public PermissionResult(PermissionLevel level) {
        super(0);
        this.level = level;
    }
}

package results;

import java.util.ArrayList;

/**
 * The users an item is shared with.
 */
public final class PermissionListResult extends TaskResult {
    private final ArrayList items;

    /**
     * Code 0; the list is kept as given, not copied.
     */
    public PermissionListResult(ArrayList items) {
        super(0);
        this.items = items;
    }

    public final ArrayList getItems() {
        return items;
    }
}

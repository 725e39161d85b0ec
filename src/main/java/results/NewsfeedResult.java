/*
 * Wraps the list of feed entries with result code 0, storing and returning the list as it was
 * passed in.
 */
package results;

import java.util.ArrayList;

/**
 * The activity feed entries.
 */
public final class NewsfeedResult extends TaskResult {
    private final ArrayList roots;

    public NewsfeedResult(ArrayList roots) {
        super(0);
        this.roots = roots;
    }

    public final ArrayList getRoots() {
        return this.roots;
    }
}

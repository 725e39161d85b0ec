package results;

/**
 * A free name for an item at its target location.
 */
public final class NameResult extends TaskResult {
    private final String name;

    /**
     * Code 0; the free name is kept as given.
     */
    public NameResult(String name) {
        super(0);
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}

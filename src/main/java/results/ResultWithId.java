package results;

/**
 * A result carrying the server id of an object.
 */
public final class ResultWithId extends TaskResult {
    private final String id;

    public ResultWithId(int code, String id) {
        super(code);
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }
}

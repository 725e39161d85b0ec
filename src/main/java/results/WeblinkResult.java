/*
 * Carries a web link's id, password, level and its expiration and creation dates as strings, with
 * result code 0.
 */
package results;

/**
 * The web link of an item; all fields are null when the item has none.
 */
public final class WeblinkResult extends TaskResult {
    private final String id;
    private final String password;
    private final String level;
    private final String expirationDate;
    private final String creationDate;

    /**
     * Used when the item has no link: every field is null while the code is still 0, so callers
     * have to test getId for null rather than the code.
     */
    public WeblinkResult() {
        this(null, null, null, null, null);
    }

    public WeblinkResult(String id, String password, String level, String expirationDate, String creationDate) {
        super(0);
        this.id = id;
        this.password = password;
        this.level = level;
        this.expirationDate = expirationDate;
        this.creationDate = creationDate;
    }

    public final String getId() {
        return id;
    }

    public final String getPassword() {
        return password;
    }

    public final String getExpirationDate() {
        return expirationDate;
    }
}

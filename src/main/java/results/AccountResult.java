package results;

/**
 * The current user as returned by GET /user.
 */
public final class AccountResult extends TaskResult {
    /**
     * Getters return constructor arguments by position: getRootPath gives the e-mail, getAccountId
     * the display name.
     */
    private final String accountName;
    private final long timestamp;
    private final String accountId;
    private final String rootPath;
    private final int mode;

    /**
     * accountName is the user identity, timestamp the organization id, accountId the display
     * name, rootPath the e-mail and mode the default key id.
     */
    public AccountResult(String accountName, long timestamp, String accountId, String rootPath, int mode) {
        // Plain result code 0.
        super(0);
        this.accountName = accountName;
        this.timestamp = timestamp;
        this.accountId = accountId;
        this.rootPath = rootPath;
        this.mode = mode;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getRootPath() {
        return this.rootPath;
    }

    public final int getMode() {
        return this.mode;
    }
}

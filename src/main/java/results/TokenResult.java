package results;

/**
 * An access token or a push token.
 */
public final class TokenResult extends TaskResult {
    private final String token;

    public TokenResult(String token) {
        super(0);
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }
}

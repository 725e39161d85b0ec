/*
 * Carries a link policy as a result with code 0: a level name, an access setting, a maximum
 * expiration and a password-required flag, all fixed when the object is built.
 */
package results;

/**
 * The merged link policy of the client.
 */
public final class PolicyResult extends TaskResult {
    private final String level;
    private final String accessAllow;
    private final int maxExpiration;
    private final boolean passwordRequired;

    public PolicyResult(String level, String accessAllow, int maxExpiration, boolean passwordRequired) {
        super(0);
        this.level = level;
        this.accessAllow = accessAllow;
        this.maxExpiration = maxExpiration;
        this.passwordRequired = passwordRequired;
    }

    public final int getMaxExpiration() {
        return maxExpiration;
    }

    public final boolean isPasswordRequired() {
        return passwordRequired;
    }
}

/*
 * Abstract request that carries a client id, client secret and redirect URI fixed at construction,
 * plus an authorization code that setAuthCode can replace. Subclasses still supply execute and
 * getResultCode, and decide in isValidPair and isValidCode which codes and code-state pairs they
 * accept.
 */
package app.sync.request;

public abstract class AuthRequest extends ApiRequest {
    private final String clientId;
    private final String redirectUri;
    private String authCode; // Can change
    private final String clientSecret;

    public AuthRequest(String clientId, String clientSecret, String redirectUri, String authCode) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.authCode = authCode;
    }

    public abstract boolean isValidPair(String code, String state);

    public abstract boolean isValidCode(String code);

    public final String getClientId() {
        return clientId;
    }

    public final String getRedirectUri() {
        return redirectUri;
    }

    public final String getAuthCode() {
        return authCode;
    }

    public final String getClientSecret() {
        return clientSecret;
    }

    public final void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}

package results;

import okhttp3.HttpUrl;

/**
 * The hosted login page to open in a web view: its URL, the form body to post and the redirect
 * URL that ends the login (the page's redirect_uri parameter).
 */
public final class LoginPageResult extends TaskResult {
    private final String url;
    private final String requestBody;
    private final String redirectUrl;

    public LoginPageResult(String url, String requestBody) {
        super(0);
        this.url = url;
        this.requestBody = requestBody;
        // HttpUrl.get throws IllegalArgumentException on a malformed URL. Without redirect_uri the
        // redirect URL is null.
        this.redirectUrl = HttpUrl.get(url).queryParameter("redirect_uri");
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getRequestBody() {
        return this.requestBody;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }
}

/*
 * Builds the address of the account login page from a fixed parameter set plus the locale, and
 * returns it with a prefilled form string in a LoginPageResult. execute never calls send; the
 * request builder only produces the final URL string.
 */
package app.sync.request;

import sync.cache.SyncCache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.evvotec.sync.restclient.RestClient;

import results.LoginPageResult;
import results.TaskResult;

public final class LoginPageRequest extends ApiRequest {

    private String email;

    private final String locale;

    public LoginPageRequest(String email, String locale) {
        // Null inputs are stored as empty strings, so the parameter map and form string below
        // always get a string value.
        this.email = email == null ? "" : email;
        this.locale = locale == null ? "" : locale;
    }

    private HashMap buildLoginParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("client_id", "YOUR_CLIENT_ID");
        hashMap.put("client_type", "Sync-AndroidApp");
        hashMap.put("client_version", "2.34.0");
        // The sync URL from the cache is sent as the application client id, so the cache must be
        // filled before this runs.
        hashMap.put("application_client_id", SyncCache.getInstance().getSyncUrl());
        hashMap.put("redirect_uri", "https://sync.example");
        hashMap.put("locale", this.locale);
        return hashMap;
    }

    @Override
    public final TaskResult execute() throws UnsupportedEncodingException {
        okhttp3.Request.Builder clientJavaRequest = newHttpRequest("https://account.sync.example/login/v1.1?" + RestClient.toEncodedQueryString(buildLoginParams()));
        clientJavaRequest.method("GET", null);
        // The form string fixes the user-located flag to false and passes the email through
        // normalizeEncoding.
        return new LoginPageResult(clientJavaRequest.build().url().toString(), "IsUserLocated=false&UserEmail=" + RestClient.normalizeEncoding(this.email));
    }

    @Override
    public final int getResultCode() {
        return 61;
    }
}

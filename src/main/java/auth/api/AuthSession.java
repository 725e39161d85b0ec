/*
 * Declares token access, asynchronous sign-in and connect/disconnect control for an authentication
 * session.
 */
package auth.api;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface AuthSession {
    @KeepForSdk
    String getToken();

    @KeepForSdk
    Task signIn();

    @KeepForSdk
    void connect();

    @KeepForSdk
    void disconnect();
}

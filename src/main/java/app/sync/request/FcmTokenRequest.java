/*
 * Returns the push messaging token, using the value cached in SyncPrefs when it is non-empty and
 * otherwise asking FirebaseMessaging for one and caching what comes back.
 */
package app.sync.request;

import android.text.TextUtils;

import androidx.core.util.SyncPrefs;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ExecutionException;

import results.TaskResult;
import results.TokenResult;

public final class FcmTokenRequest extends ApiRequest {
    @Override
    public final TaskResult execute() {
        String token = SyncPrefs.getFcmToken();
        if (TextUtils.isEmpty(token)) {
            try {
                // Tasks.await blocks the calling thread until the token task completes, so execute
                // must run off the main thread.
                token = (String) Tasks.await(FirebaseMessaging.getInstance().getToken());
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            SyncPrefs.setFcmToken(token);
        }
        return new TokenResult(token);
    }

    @Override
    public final int getResultCode() {
        return 37;
    }
}

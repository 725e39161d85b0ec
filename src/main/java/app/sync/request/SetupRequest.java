/*
 * Sets up an account after sign-in by chaining requests through RequestExecutorService. execute
 * looks up the pod for remotePath, applies its config to RestClient and saves it in SyncPrefs.
 * runSetup then exchanges the authorization code for a token, encrypts the token, optionally
 * fetches an FCM token and registers the client. It then loads the current user, resets or
 * rebuilds local data, stores the account, makes sure the filesync root folder exists, lists
 * permissions and loads the root folders. A step runs only if the one before returned code 0, and
 * usually the failing step's result is what the caller gets.
 */
package app.sync.request;

import android.os.Build;

import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.core.util.SyncPrefs;

import app.crypto.DecryptionStream;
import app.errors.ErrorCodeException;
import paths.PathUtils;
import sync.cache.SyncCache;
import app.roots.RootConstants;
import app.sync.db.SyncDatabaseHelper;
import results.AccountResult;
import results.TokenResult;
import results.PodResult;
import results.TaskResult;
import results.TokenResult;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

public final class SetupRequest extends ApiRequest {
    private final String remotePath;
    private final String userEmail;
    private final String authCode;
    private final boolean withSettings;

    private SetupRequest(String userEmail, String remotePath, String authCode, boolean withSettings) {
        this.remotePath = remotePath;
        this.userEmail = userEmail;
        this.authCode = authCode;
        this.withSettings = withSettings;
    }

    private TaskResult runSetup() throws ErrorCodeException {
        // The authorization code is sent as the bearer value of TokenRequest.
        TaskResult result = RequestExecutorService.executeRequest(new TokenRequest(this.authCode));
        // A 401 result from the token exchange is returned as is; every other non-zero code is
        // reported as 6.
        switch (result.getCode()) {
            case 16: {
                return result;
            }
            case 0: {
                String accessToken = ((TokenResult) result).getToken();

                String authHost = RestClient.authHost;

                try {
                    // From here on the encrypted token is the one sent with later requests and
                    // stored in SyncPrefs.
                    accessToken = DecryptionStream.encrypt(accessToken);
                } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                         | IllegalBlockSizeException | BadPaddingException e) {
                    e.printStackTrace();
                    // A token that cannot be encrypted for storage aborts setup with code 4.
                    throw new ErrorCodeException(4, e.getMessage(), e);
                }

                String registrationId = "";

                // The FCM token is optional: if its request fails, registration goes ahead with
                // registrationId left at its initial value.
                if (withSettings) {
                    result = RequestExecutorService.executeRequest(new FcmTokenRequest());
                    if (result.getCode() == 0) {
                        registrationId = ((TokenResult) result).getToken();
                    }
                }

                String deviceName = RestClient.getAppVersion();
                String deviceModel = Build.PRODUCT;
                String deviceId = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                int osVersionInt = Build.VERSION.SDK_INT;

                SyncCache cache = SyncCache.getInstance();

                result = RequestExecutorService.executeRequest(new ClientRegistrationRequest(accessToken, cache.getSyncUrl(), deviceName, deviceModel, deviceId, osVersion, osVersionInt, registrationId));
                if (result.getCode() == 0) {
                    result = RequestExecutorService.executeRequest(new FetchCurrentUserTask(accessToken));
                    if (result.getCode() == 0) {
                        String previousUser = SyncPrefs.getUserEmail();
                        // Signing in as a user other than the one stored clears SyncCache and
                        // SyncPrefs; the same user, compared without case, gets the cache rebuilt
                        // from the database instead. This runs before the new account values are
                        // written, so those values survive the clear.
                        if (!"".equals(previousUser) && !previousUser.equalsIgnoreCase(userEmail)) {
                            SyncCache.getInstance().clearAll();
                            SyncPrefs.clear();
                        } else {
                            SyncDatabaseHelper.rebuildCache();
                        }

                        AccountResult account = (AccountResult) result;
                        SyncAppManager.getInstance().setRootPath(account.getRootPath());
                        cache.setAccountName(account.getAccountName());
                        cache.setTimestamp(account.getTimestamp());
                        cache.setAccountId(account.getAccountId());
                        cache.setMode(account.getMode());

                        SyncPrefs.setRootPath(account.getRootPath());
                        SyncPrefs.setAccessToken(accessToken);

                        String path = PathUtils.getRootPath("filesync");

                        result = RequestExecutorService.executeRequest(new FolderFetchTask(accessToken, path));
                        // Code 15 means the filesync root is missing, so it is created, and the
                        // create result then decides whether setup goes on.
                        if (result.getCode() == 15) {
                            result = RequestExecutorService.executeRequest(new FolderCreateTask(accessToken, path));
                        }

                        if (result.getCode() == 0) {
                            result = RequestExecutorService.executeRequest(new PermissionListTask(accessToken, true));

                            if (result.getCode() == 0) {
                                String[] rootFolders = RootConstants.ROOTS;
                                // Reads the first seven entries of RootConstants.ROOTS, so that
                                // array needs at least seven. Each root's contents are loaded, but
                                // only the result for the filesync root is kept, and failures for
                                // the other roots are ignored.
                                for (int i = 0; i < 7; i++) {
                                    String folder = PathUtils.getRootPath(rootFolders[i]);
                                    TaskResult folderResult = RequestExecutorService.executeRequest(new FolderContentsTask(accessToken, folder, folder));
                                    if (PathUtils.pathsEqual(folder, path)) {
                                        result = folderResult;
                                    }
                                }

                                // The account is saved once permissions are listed successfully,
                                // even if loading the filesync root's contents failed.
                                String accountName = account.getAccountName();
                                String accountId = account.getAccountId();
                                long timeStamp = account.getTimestamp();
                                SyncPrefs.setAccount(timeStamp, accountName, accountId);
                                SyncPrefs.save();
                            }
                        }
                    }
                }
                break;
            }
            default: {
                return new TaskResult(6);
            }
        }
        return result;
    }

    public static SetupRequest create(String userEmail, String remotePath, String authCode, boolean withSettings) {
        return new SetupRequest(userEmail, remotePath, authCode, withSettings);
    }

    @Override
    public final int getResultCode() {
        return 28;
    }

    @Override
    public final TaskResult execute() throws ErrorCodeException, MalformedURLException {
        // Without an authorization code, setup stops with 16 before any network call.
        if (authCode == null) {
            return new TaskResult(16);
        }
        // The pod config is applied before runSetup, so the setup requests use the applied
        // configuration.
        TaskResult result = RequestExecutorService.executeRequest(PodLookupRequest.forPod(remotePath));
        if (result.getCode() == 0) {
            PodResult pod = (PodResult) result;

            // Apply the pod config to the REST client
            RestClient.applyConfig(pod.getConfig());

            // Save settings for later reference
            SyncPrefs.setRemotePath(remotePath);
            SyncPrefs.setServiceEndpoints(pod.getConfig());
        }

        if (result.getCode() == 0) {
            result = runSetup();
        }
        return result;
    }
}

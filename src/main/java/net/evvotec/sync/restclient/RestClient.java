/*
 * Static, process-wide client settings and helpers. loadConfig or useDefaultConfig must run before
 * any URL builder, because applyConfig splits each service URL into the scheme, host and path
 * fields those builders read. Requests are queued as intents to RequestExecutorService and
 * downloads as intents to FilesDownloadService; callers add headers with addCommonHeaders and
 * addAuthHeader and send through the OkHttp clients cached by getHttpClient. Built URIs have any
 * literal plus rewritten to %2B.
 */
package net.evvotec.sync.restclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import app.sync.request.ApiRequest;
import app.sync.request.CachedFileDownloadTask;

import app.crypto.DecryptionStream;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.FilesDownloadService;
import net.evvotec.sync.services.RequestExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import storage.model.ServiceEndpoints;

import androidx.core.util.SyncPrefs;

import sync.cache.SyncCache;

public final class RestClient {

    /**
     * Scheme, host and path of each service, written by applyConfig; null until a config has been
     * applied.
     */
    public static String authHost;
    public static String authScheme;
    public static String authPath;

    public static String shareHost;
    public static String shareScheme;
    public static String sharePath;

    public static String kmsHost;
    public static String kmsScheme;
    public static String kmsPath;

    public static String apiHost;
    public static String apiScheme;
    public static String apiPath;

    public static String dataHost;
    public static String dataScheme;
    public static String dataPath;

    /**
     * Set only at the end of a successful applyConfig; GcmIntentService checks it before queueing
     * a request.
     */
    private static boolean configured;

    private static String sharePathPrefix;
    private static String userAgent = "";

    /**
     * One client retries on connection failure and one does not; both are created lazily by
     * getHttpClient.
     */
    private static OkHttpClient primaryClient;
    private static OkHttpClient secondaryClient;
    /**
     * Built on the first whitelabel client creation and then shared by both clients.
     */
    private static SSLSocketFactory sslSocketFactory;
    private static TrustManager[] trustManagers;

    /**
     * Source of RequestFragment request ids, starting at 0.
     */
    private final static AtomicInteger requestCounter = new AtomicInteger();

    private static final String[] ENVIRONMENTS = {"env1","dev","qa"};

    public static boolean isConfigured() {
        return configured;
    }

    public static void loadConfig() {
        // Uses the stored endpoints only when a pod id is stored and they contain the required
        // URLs; otherwise, or if a stored URL fails to parse, the built-in defaults are used.
        ServiceEndpoints config = SyncPrefs.getServiceEndpoints();
        boolean isCompletedConfig = !TextUtils.isEmpty(SyncPrefs.getPodId()) && config.hasRequiredUrls();
        if (isCompletedConfig) {
            try {
                applyConfig(config);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                useDefaultConfig();
            }
        } else {
            useDefaultConfig();
        }
    }

    public static void useDefaultConfig() {
        // Persists the built-in endpoints and default host to SyncPrefs, then applies them; a
        // parse failure is only logged and leaves configured unchanged.
        ServiceEndpoints config = new ServiceEndpoints(
                "https://login.files-cloud.example/auth",
                "https://api.files-cloud.example/v3",
                "https://keys.files-cloud.example/kms",
                "https://portal.web-files.example/web",
                "https://api.files-cloud.example/metadata",
                "https://api.files-cloud.example/data"
        );
        SyncPrefs.setServiceEndpoints(config);
        SyncPrefs.setDefaultHost("api.files-cloud.example");
        try {
            applyConfig(config);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void applyConfig(ServiceEndpoints conf) throws MalformedURLException {
        URL configUrl;
        configUrl = new URL(conf.getAuthServiceUrl());
        authHost = configUrl.getHost();
        authScheme = configUrl.getProtocol();
        authPath = configUrl.getPath();

        configUrl = new URL(conf.getStorageServiceUrl());
        shareHost = configUrl.getHost();
        shareScheme = configUrl.getProtocol();
        sharePath = configUrl.getPath();

        configUrl = new URL(conf.getKmsUrl());
        kmsHost = configUrl.getHost();
        kmsScheme = configUrl.getProtocol();
        kmsPath = configUrl.getPath();

        sharePathPrefix = conf.getWebAppUrl() + "/s/";

        configUrl = new URL(conf.getMetadataServiceUrl());
        apiHost = configUrl.getHost();
        apiScheme = configUrl.getProtocol();
        apiPath = configUrl.getPath();

        configUrl = new URL(conf.getDataServiceUrl());
        dataHost = configUrl.getHost();
        dataScheme = configUrl.getProtocol();
        dataPath = configUrl.getPath();

        configured = true;
    }

    public static boolean isWhitelabelBuild() {
        // Returns true only when an entry of ENVIRONMENTS equals whitelabelPub; createHttpClient
        // uses it to choose the TLS setup.
        for (String str : ENVIRONMENTS) {
            if (("whitelabel" + "Pub").equals(str)) {
                return true;
            }
        }
        return false;
    }

	public static void enqueueRequest(final int requestId, final ApiRequest request, final ResultReceiver resultReceiver) {
    	// JobIntentService needs one job id for all work of a service, so DEFAULT_FLAGS is used
    	// here and in RequestFragment.cancelRequest.
    	final Intent requestIntent = new Intent(SyncAppManager.getAppContext(), RequestExecutorService.class);
		requestIntent.setAction("ACTION_EXECUTE_REQUEST");
		requestIntent.putExtra("EXTRA_REQUEST_ID", requestId);
		requestIntent.putExtra("EXTRA_REQUEST", request);
		requestIntent.putExtra("EXTRA_REQUEST_STATUS_RECEIVER", resultReceiver);
		int androidVersion = RequestExecutorService.DEFAULT_FLAGS;
		JobIntentService.enqueueWork(SyncAppManager.getAppContext(), RequestExecutorService.class, RequestExecutorService.DEFAULT_FLAGS, requestIntent);
	}

	public static void addCommonHeaders(Request.Builder httpRequest) {
		// X-Request-ID is a fresh id on every call; X-Client-ID comes from SyncCache.
		httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
		httpRequest.addHeader("User-Agent", RestClient.getUserAgent());
		httpRequest.addHeader("X-Client-ID", SyncCache.getInstance().getSyncUrl());
		httpRequest.addHeader("X-Request-ID", generateRequestId());
	}

	@SneakyThrows
	public static void addAuthHeader(Request.Builder httpRequest, String token) {
    	// The stored token is encrypted and is decrypted on each call; crypto failures become
    	// ErrorCodeException with code 4, and @SneakyThrows lets checked exceptions pass without a
    	// throws clause.
    	String decrypted;
		try {
			decrypted = DecryptionStream.decrypt(token);
		} catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | NoSuchProviderException | InvalidKeyException e) {
			e.printStackTrace();
			throw new app.errors.ErrorCodeException(4, e.getMessage(), e);
		}
		httpRequest.addHeader("Authorization", "Bearer " + decrypted);
	}

	//--Paths and URLs

    private static String concat2(Object... pathSegments) {
        // Appends the string form of each segment, flattening nested arrays recursively: ("/v1",
        // ["/a", 5]) gives /v1/a5, and a null segment appends the text null.
        StringBuilder pathBuilder = new StringBuilder();
        for (Object pathSegment : pathSegments) {
            if (pathSegment instanceof Object[]) {
                pathSegment = concat2((Object[]) pathSegment);
            }
            pathBuilder.append(pathSegment);
        }
        return pathBuilder.toString();
    }

    public static String toQueryString(Map<String, String> queryArgs) {
        // Pairs are joined with & in the map's iteration order without encoding; an empty map
        // gives an empty string.
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> param : queryArgs.entrySet()) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append('&');
            }
            queryBuilder.append(param.getKey());
            queryBuilder.append('=');
            queryBuilder.append(param.getValue());
        }
        return queryBuilder.toString();
    }

    public static void initUserAgent(Context context) {
        // On lookup failure the previous value stays, an empty string before the first success.
        try {
            userAgent = "Sync-AndroidApp/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

	public static Intent cancelDownloadBatchIntent(String url) {
	    Intent serviceIntent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        serviceIntent.setAction("action_cancel_download_batch");
        serviceIntent.putExtra("extra_path", url);
        return serviceIntent;
	}

    public static Intent cancelDownloadIntent(String url) {
        Intent serviceIntent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        serviceIntent.setAction("action_cancel_download");
        serviceIntent.putExtra("extra_path", url);
        return serviceIntent;
    }

    public static Intent downloadIntent(String localFilePath, String destFilePath, boolean priority, boolean isCached) {
        ArrayList<String[]> pathPairs = new ArrayList<>();
        pathPairs.add(new String[]{localFilePath, destFilePath});
        // A single pair always forms exactly one batch, so index 0 exists.
        return downloadIntents(pathPairs, priority, isCached).get(0);
    }

    public static ArrayList<Intent> downloadIntents(ArrayList<String[]> pathPairs, boolean priority, boolean isCoreFile) {
        ArrayList<Intent> intents = new ArrayList<>();
        // Pairs are split into batches of at most 100, one intent each: 250 pairs give 100, 100
        // and 50, and an empty list gives no intents. Index 0 of a pair is the local path, index 1
        // the destination.
        int pathCount = pathPairs.size();

        // one intent per batch of at most 100 files
        for (int index = 0; index < pathCount; index += 100) {
            int offset = 0;
            int expectCount = Math.min(100, pathCount - index);
            CachedFileDownloadTask[] downloadTasks = new CachedFileDownloadTask[expectCount];
            while (offset < expectCount) {
                String[] filePaths = pathPairs.get(index + offset);

                String localPath = filePaths[0];
                String destPath = filePaths[1];

                CachedFileDownloadTask task = new CachedFileDownloadTask(localPath, destPath);
                downloadTasks[offset] = task;

                offset++;
            }
            Intent serviceIntent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
            serviceIntent.setAction("action_download");
            serviceIntent.putExtra("extra_request", downloadTasks);
            serviceIntent.putExtra("extra_top_priority", priority);
            serviceIntent.putExtra("extra_force_load", isCoreFile);
            intents.add(serviceIntent);
        }

        return intents;
    }

    public static Intent cancelAllDownloadsIntent(boolean force) {
        Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        intent.setAction("action_cancel_all_downloads");
        intent.putExtra("cancel_after_logout", force);
        return intent;
    }

    /*
     * API paths
     */

    public static String buildOrganizationUrl(String orgPath) {
        SyncCache cache = SyncCache.getInstance();
        // The path is dataPath, then /v4.0/organizations/, then the SyncCache timestamp, then
        // orgPath.
        return createUri(
                dataScheme,
                dataHost,
                concat2(dataPath,
                        "/v4.0",
                        "/organizations/",
                        cache.getTimestamp(),
                        orgPath),
                null
        ).toString();
    }

    public static URI buildApiUri(Object... pathSegments) {
        // pathSegments arrives as one array and concat2 flattens it after apiPath.
        return createUri(
                apiScheme,
                apiHost,
                concat2(apiPath, pathSegments),
                null
        );
    }

    public static String buildUserUrl(Object... pathSegments) {
        // The caller's segments are passed on as a nested array that concat2 flattens after the
        // user prefix.
        return buildApiUri(
                "/v4.0",
                "/organizations/",
                SyncCache.getInstance().getTimestamp(),
                "/users/",
                SyncCache.getInstance().getAccountName(),
                pathSegments
        ).toString();
    }

    private static OkHttpClient createHttpClient(boolean retry) {
		// All three timeouts are 60 seconds. For whitelabel builds the context uses
		// AcceptAllTrustManager and AcceptAllHostnameVerifier; if it cannot be built the default
		// TLS setup is kept. Returns null if construction fails.
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
		builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
		builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
		builder.retryOnConnectionFailure(retry);

		if (RestClient.isWhitelabelBuild()) {
			if (sslSocketFactory == null) {
				try {
					trustManagers = new TrustManager[] {new AcceptAllTrustManager()};
					final SSLContext sslContext = SSLContext.getInstance("SSL");
					sslContext.init(null, trustManagers, new java.security.SecureRandom());
					sslSocketFactory = sslContext.getSocketFactory();
				} catch (NoSuchAlgorithmException | KeyManagementException e) {
					e.printStackTrace();
				}
			}
			if (sslSocketFactory != null) {
				builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
				builder.hostnameVerifier(new AcceptAllHostnameVerifier());
			}
		}

		try {
			return new OkHttpClient(builder);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int nextRequestId() {
		// Atomic, so concurrent callers get distinct ids 0, 1, 2 and so on.
		return requestCounter.getAndIncrement();
	}

	public static URI buildEncodedShareUri(String path, String query) throws app.errors.ErrorCodeException {
		// This constructor takes scheme, host, path and fragment and quotes illegal path
		// characters. The query is appended after normalizeEncoding, so it must already be
		// encoded; a malformed one raises ErrorCodeException with code 4. A plus in the path
		// becomes %2B: /a+b gives /a%2Bb.
		try {
			URI result = new URI(shareScheme, shareHost, sharePath + path, null);
			if (!TextUtils.isEmpty(query)) {
				result = new URI(result.toString() + '?' + normalizeEncoding(query));
			}
			String uriString = result.toASCIIString();
			uriString = uriString.replaceAll("\\+", "%2B");
			return new URI(uriString);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new app.errors.ErrorCodeException(4, e.getMessage(), e);
		}
	}

	public static String buildShareUrl(String path) {
		return buildShareUri(path, null).toString();
	}

	public static URI buildShareUri(String path, String query) {
		return createUri(shareScheme, shareHost, sharePath + path, query);
	}

	@SneakyThrows
	public static URI createUri(String scheme, String authority, String path, String query) {
		// The constructor quotes illegal characters in path and query but keeps plus signs, which
		// are then rewritten so they are not read as encoded spaces: path /a+b c gives /a%2Bb%20c.
		try {
			URI result = new URI(scheme, authority, path, query, null);
			String uriString = result.toASCIIString();
			uriString = uriString.replaceAll("\\+", "%2B");
			return new URI(uriString);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new app.errors.ErrorCodeException(4, e.getMessage(), e);
		}
	}

	public static String toEncodedQueryString(Map<String, String> queryArgs) throws UnsupportedEncodingException {
		// Values are UTF-8 form-encoded and then normalized, so john doe@x becomes john%20doe@x;
		// keys are appended unencoded.
		StringBuilder queryBuilder = new StringBuilder();
		for (HashMap.Entry<String, String> param : queryArgs.entrySet()) {
			if (queryBuilder.length() > 0)
				queryBuilder.append('&');

			String encoded = URLEncoder.encode(param.getValue(), "utf-8");
			encoded = normalizeEncoding(encoded);

			queryBuilder.append(param.getKey());
			queryBuilder.append('=');
			queryBuilder.append(encoded);
		}
		return queryBuilder.toString();
	}

	public static String normalizeEncoding(String uriString) {
		// Both patterns are regular expressions, so the plus is escaped; a form-encoded space
		// becomes %20 and %40 is restored to @.
		uriString = uriString.replaceAll("\\+", "%20");
		uriString = uriString.replaceAll("%40", "@");
		return uriString;
	}

	public static String getUserAgent() {
    	return userAgent;
    }

	public static String generateRequestId() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static OkHttpClient getHttpClient(boolean retry) {
		// Each client is created on first use and reused; a null from createHttpClient is stored
		// as null, so the next call tries again.
		if (retry) {
			if (primaryClient == null) {
				primaryClient = createHttpClient(true);
			}
			return primaryClient;
		}
		if (secondaryClient == null) {
			secondaryClient = createHttpClient(false);
		}
		return secondaryClient;
	}

	public static String getAppVersion() {
		final Context context = SyncAppManager.getAppContext();
		// Returned when the package lookup fails.
		String versionName = "unknown";
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//Will not happen.
		}
		return versionName;
	}

	public static String getSharePathPrefix() {
		// Null until applyConfig has run.
		return sharePathPrefix;
	}

}

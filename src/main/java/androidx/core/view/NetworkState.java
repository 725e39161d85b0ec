package androidx.core.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.evvotec.sync.SyncAppManager;

/**
 * Connectivity checks for requests and uploads.
 */
public final class NetworkState {

    /** Camera upload network type: only over Wi-Fi. */
    public static final int NETWORK_WIFI_ONLY = 1;

    private NetworkState() {
    }

    private static NetworkInfo getActiveNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) SyncAppManager.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        final NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Whether the current connection may be used for the given camera upload network type:
     * Wi-Fi only, or Wi-Fi and mobile data.
     */
    public static boolean isNetworkAllowed(int networkType) {
        final NetworkInfo info = getActiveNetwork();
        // Without a connection every network type fails, including the one that allows mobile
        // data.
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (networkType == NETWORK_WIFI_ONLY) {
            // Ethernet passes the Wi-Fi-only rule as well.
            return info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_ETHERNET;
        }
        // Any value other than NETWORK_WIFI_ONLY accepts every connected network, mobile data
        // included.
        return true;
    }
}

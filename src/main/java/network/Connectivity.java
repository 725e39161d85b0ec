package network;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Whether Google Play services can be reached on this device; login then registers for push
 * messages.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static boolean isConnected(FragmentActivity activity) {
        // A null activity counts as unavailable. Any result other than SUCCESS, such as an update
        // being required, also does.
        return activity != null
                && GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
}

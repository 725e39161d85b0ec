/*
 * Fragment base that pauses uploads through SyncAppManager whenever it launches another activity,
 * with or without a result. Each override starts the activity first and then sets the pause flag.
 */
package app.feed;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.evvotec.sync.SyncAppManager;

public class ActivityTrackingFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final void startActivity(Intent intent) {
        super.startActivity(intent);
        SyncAppManager.getInstance().setUploadPaused(true);
    }

    @Override // androidx.fragment.app.Fragment
    public final void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        SyncAppManager.getInstance().setUploadPaused(true);
    }
}

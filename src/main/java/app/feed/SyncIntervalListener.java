/*
 * Handles clicks in an interval list for UploadSettingsFragment: the position becomes
 * milliseconds, is stored through SyncPrefs.setLockTimeout, and the fragment then applies it.
 */
package app.feed;

import android.view.View;
import android.widget.AdapterView;

import androidx.core.util.SyncPrefs;
import kotlin.jvm.internal.Intrinsics;

public final class SyncIntervalListener implements AdapterView.OnItemClickListener {
    public final UploadSettingsFragment owner;

    public SyncIntervalListener(final UploadSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final int flags = UploadSettingsFragment.LISTENER_FLAG;

        final UploadSettingsFragment instance = owner;
        // Fails at once if owner is null, before any preference is written.
        Intrinsics.checkNotNull(instance, "this$0");

        // Maps the chosen list position to an interval in milliseconds; other positions give 0.
        long interval;
        if (position == 1) {
            // 60000 ms is one minute; positions 2 to 5 give five minutes, fifteen minutes, one
            // hour and four hours.
            interval = 60000L;
        } else if (position == 2) {
            interval = 300000L;
        } else if (position == 3) {
            interval = 900000L;
        } else if (position == 4) {
            interval = 3600000L;
        } else if (position == 5) {
            interval = 14400000L;
        } else {
            interval = 0L;
        }
        SyncPrefs.setLockTimeout(interval);

        // Called only after the new value has been stored.
        instance.applyInterval();
    }
}

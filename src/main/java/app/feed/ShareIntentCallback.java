/*
 * Receives the results of loading offline files for a SyncNowClickListener. Each loaded Intent is
 * started as a foreground service, and syncing is then set on. When loading finishes, the
 * structure view's update snackbar and list are refreshed. Both steps do nothing once the fragment
 * has no activity.
 */
package app.feed;

import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import net.evvotec.sync.SyncAppManager;

final class ShareIntentCallback implements FileListCallback {
    final SyncNowClickListener outer;

    ShareIntentCallback(SyncNowClickListener syncNowClickListener) {
        this.outer = syncNowClickListener;
    }

    @Override
    public final void onFilesLoaded(ArrayList arrayList) {
        FragmentActivity activity = this.outer.fragment.getActivity();
        if (activity != null) {
            Iterator it = arrayList.iterator();
            // Every element is cast to Intent and started in list order.
            while (it.hasNext()) {
                ContextCompat.startForegroundService(activity, (Intent) it.next());
            }
            // Syncing is set on after the loop, even when the list was empty.
            SyncAppManager.getInstance().setSyncing(true);
        }
    }

    @Override
    public final void onLoadFinished() {
        SyncNowClickListener syncNowClickListener = this.outer;
        StructureViewFragment structureViewFragment = syncNowClickListener.fragment;
        if (structureViewFragment.getActivity() != null) {
            StructureViewFragment.refreshUpdateSnackbar(structureViewFragment);
            StructureViewFragment.getAdapter(structureViewFragment).notifyDataSetChanged();
        }
    }
}

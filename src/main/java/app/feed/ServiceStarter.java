/*
 * Cancels an item's download on click by starting the service with RestClient's cancel intent for
 * the item's key; nothing happens once the fragment has no activity.
 */
package app.feed;

import android.content.Context;
import app.sync.model.SyncItem;
import app.ui.lists.StructureClickListener;
import net.evvotec.sync.restclient.RestClient;

final class ServiceStarter implements StructureClickListener {
    final StructureViewFragment fragment;

    ServiceStarter(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(SyncItem syncItem) {
        Context activity = fragment.getActivity();
        if (activity != null) {
            activity.startService(RestClient.cancelDownloadIntent(syncItem.getKey()));
        }
    }
}

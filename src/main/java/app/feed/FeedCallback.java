/*
 * Calls ActivityFeedFragment makes to its host activity. They cover invitation accept and decline
 * for one item, accept and ignore for batches of names, and opening or submitting tapped items.
 * They also cover selection and delete requests, load and refresh notices, and option toggles.
 */
package app.feed;

import app.sync.model.SyncItem;

import java.util.ArrayList;

public interface FeedCallback {
    void acceptItems(ArrayList names);

    void onItemToggled(SyncItem syncItem, boolean canShowActions);

    void onSelectionChanged(boolean selected);

    void onOpenItem(String name, String path);

    void onSubmitItems(ArrayList names, ArrayList fileNames, ArrayList paths, ArrayList sizes, boolean enabled, int index, ArrayList extras);

    void onLoaded(boolean loaded);

    void onRefresh();

    void onInvitationAccepted(String name);

    void ignoreItems(ArrayList names);

    void onInvitationDeclined(String name);
}

/*
 * Adapter listener that passes an invitation's accept or ignore tap to the fragment's
 * notifyInvitationAccepted or notifyInvitationDeclined, with the item's name. Those calls reach
 * FeedCallback only while a host is attached. Both paths cast the held fragment to
 * ActivityFeedFragment.
 */
package app.feed;

import androidx.fragment.app.Fragment;

import app.ui.lists.InvitationListener;
import app.ui.lists.ItemFilter;
import app.sync.model.SyncItem;
import renritro.IncomingShareItem;

final class FeedItemListener implements InvitationListener, ItemFilter {
    final Fragment fragment;

    public FeedItemListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override // app.ui.lists.InvitationListener
    public final void accept(IncomingShareItem incomingShareItem) {
        ActivityFeedFragment.notifyInvitationAccepted((ActivityFeedFragment) this.fragment, incomingShareItem.getName());
    }

    @Override // app.ui.lists.InvitationListener
    public final void ignore(IncomingShareItem incomingShareItem) {
        ActivityFeedFragment.notifyInvitationDeclined((ActivityFeedFragment) this.fragment, incomingShareItem.getName());
    }

    @Override // app.ui.lists.ItemFilter
    public final boolean matches(SyncItem syncItem) {
        // This cast throws ClassCastException unless the fragment is a StructureViewFragment.
        StructureViewFragment fileBrowserFragment = (StructureViewFragment) this.fragment;
        return false;
    }
}

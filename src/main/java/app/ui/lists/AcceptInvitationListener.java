/*
 * Click handler for an invitation row's accept control. It takes the adapter item at the position
 * captured when the row was bound, casts it to an incoming share and passes it to the invitation
 * listener's accept.
 */
package app.ui.lists;

import android.view.View;

import renritro.IncomingShareItem;

final class AcceptInvitationListener implements View.OnClickListener {

    final FeedListAdapter adapter;
    final int position;

    AcceptInvitationListener(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        (FeedListAdapter.getInvitationListener(adapter)).accept((IncomingShareItem) (FeedListAdapter.getItems(adapter)).get(position));
    }
}

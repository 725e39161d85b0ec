/*
 * Callback for accepting or ignoring an incoming share invitation from the feed.
 */
package app.ui.lists;

import renritro.IncomingShareItem;

public interface InvitationListener {
    void accept(IncomingShareItem item);

    void ignore(IncomingShareItem item);
}

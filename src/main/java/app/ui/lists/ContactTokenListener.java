package app.ui.lists;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Keeps the adapter's added users in step with the tokens of the email input.
 */
final class ContactTokenListener implements TokenCompleteTextView.TokenListener {
    final ShareRecipientsAdapter owner;

    ContactTokenListener(ShareRecipientsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onTokenAdded(Object token) {
        // Every added token is passed on, and addUser ignores contacts it already holds.
        owner.addUser(token);
    }

    @Override
    public final void onTokenRemoved(Object token) {
        // removeUser notifies its listeners even when the token was never added.
        owner.removeUser(token);
    }

    @Override
    public final void onTokenIgnored(Object token) {
        // An ignored token is an address already added, so the added users stay as they are.
    }
}

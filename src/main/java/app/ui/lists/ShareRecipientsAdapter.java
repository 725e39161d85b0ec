/*
 * RecyclerView adapter for a share screen. Position 0 is a header holding the contact input and
 * the permission button, and each later position shows one user the item is already shared with.
 * Two lists are kept: users, set by setSharedItems, and addedUsers, the contacts gathered through
 * addUser, setItems and removeUser. After most changes, notifyStateChanged pushes both lists to
 * the suggestion adapter if one is attached. saveState and the Bundle constructor carry the
 * permission and both lists across recreation.
 */
package app.ui.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import permission.PermissionFormatter;
import sharing.PermissionLevel;
import storage.model.SharedUser;
import validation.UsernameValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.serverdata.sharesync.ui.R;

public final class ShareRecipientsAdapter extends Adapter {

    /**
     * Set only through setSuggestionAdapter and may be null; while it is null, list changes are
     * not pushed anywhere.
     */
    private ContactSuggestionAdapter listener;
    /**
     * Set by clear so the next header bind resets the input once.
     */
    private boolean headerAttached;
    /**
     * Written only through the static setEmailInvalid and returned by isReadOnly.
     */
    private boolean permissionChanged;
    private ShareCallbacks userListener;
    /**
     * Starts as full control; a restored bundle or setPermission replaces it.
     */
    private PermissionLevel permission;
    /**
     * Never null: the constructor creates it, and a restore without saved data falls back to a new
     * empty list.
     */
    private ArrayList addedUsers;
    /**
     * Null until setSharedItems runs or a bundle with saved users is restored; getUserCount and
     * saveState both handle the null case.
     */
    private ArrayList users;

    public ShareRecipientsAdapter(ShareCallbacks userListener, Bundle bundle) {
        this.permission = PermissionLevel.PERMISSION_FULL_CONTROL;
        this.addedUsers = new ArrayList();

        if (bundle != null) {
            // The permission is restored by ordinal. When the key is absent the default is 3, the
            // ordinal that the header switch labels as full control.
            this.permission = PermissionLevel.values()[bundle.getInt("state_permission", 3)];
            this.users = (ArrayList) bundle.getSerializable("state_users");
            ArrayList savedAddedUsers = (ArrayList) bundle.getSerializable("state_added_users");
            // A bundle without saved added users still leaves an empty list, so the contains, add
            // and iterate calls elsewhere never see null.
            this.addedUsers = (ArrayList) (savedAddedUsers == null ? new ArrayList() : savedAddedUsers);
            this.notifyDataSetChanged();
        }
        this.userListener = userListener;
    }

    /**
     * Sends users through setItems first and then addedUsers through addItems; without an attached
     * suggestion adapter it does nothing.
     */
    private void notifyStateChanged() {
        if (this.listener != null) {
            this.listener.setItems(this.users);
            this.listener.addItems(this.addedUsers);
        }
    }

    public final void addUser(Object item) {
        SharedUser contact = (SharedUser) item;
        // A contact already in the list, by equals, is ignored completely: no onDismiss and no
        // push. This method does not rebind the header.
        if (!this.addedUsers.contains(contact)) {
            this.addedUsers.add(contact);
            ShareCallbacks callbacks = this.userListener;
            if (callbacks != null) {
                callbacks.onDismiss();
            }
            this.notifyStateChanged();
        }
    }

    public final void removeUser(Object item) {
        SharedUser contact = (SharedUser) item;
        // Unlike addUser, onDismiss and the push run even when the contact was not in the list.
        this.addedUsers.remove(contact);
        ShareCallbacks callbacks = this.userListener;
        if (callbacks != null) {
            callbacks.onDismiss();
        }
        this.notifyStateChanged();
    }

    public final void setCallback(ShareCallbacks listener) {
        this.userListener = listener;
    }

    public final void setPermission(PermissionLevel permission) {
        this.permission = permission;
        // Rebinding every row makes the header switch relabel the permission button with the new
        // level.
        this.notifyDataSetChanged();
    }

    /**
     * Show shared users
     */
    public final void setSharedItems(ArrayList users) {
        // Sorts the caller's list in place and keeps that same list, so its elements must be
        // mutually Comparable, or Collections.sort throws ClassCastException.
        Collections.sort(users);
        this.users = users;
        this.notifyStateChanged();
        this.notifyDataSetChanged();
    }

    // item count: the header plus the shared users
    @Override
    public final int getItemCount() {
        // When getUserCount is 0 (no list, or only the owner) the count is 1 and just the header
        // shows.
        return this.getUserCount() + 1;
    }

    // view type: 0 for the header, 1 for a user
    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    // binds the header or a user row
    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // holder is header
        if (position == 0) {
            ContactInputViewHolder header = (ContactInputViewHolder) holder;
            // Consumed on the first header bind after clear, so only that bind wipes the typed
            // completion text; later binds keep it.
            if (this.headerAttached) {
                this.headerAttached = false;
                ContactInputViewHolder.getEmailsView(header).clearCompletionText();
            }
            // The tokens are cleared and rebuilt from addedUsers on every bind, so after recycling
            // or a rebind they match the list.
            ContactInputViewHolder.getEmailsView(header).clearAsync();

            Iterator iterator = this.addedUsers.iterator();

            while (iterator.hasNext()) {
                Object next = iterator.next();
                SharedUser user = (SharedUser) next;
                ContactInputViewHolder.getEmailsView(header).addObjectAsync(user);
            }

            this.notifyStateChanged();
            // The token, add and permission listeners are recreated on each bind, and each one
            // refers to this adapter.
            ContactInputViewHolder.getEmailsView(header).setTokenListener(new ContactTokenListener(this));
            ContactInputViewHolder.getAddContactsButton(header).setOnClickListener(new SendAllListener(this));
            TextView permissionButton = ContactInputViewHolder.getPermissionButton(header);
            int textRes;
            // Maps the permission ordinal to a button label: 0 read, 1 write, 3 full control.
            switch (this.permission.ordinal()) {
                case 0:
                    textRes = R.string.permission_read;
                    break;
                case 1:
                    textRes = R.string.permission_write;
                    break;
                case 2:
                default:
                    textRes = -1;
                    break;
                case 3:
                    textRes = R.string.permission_full_control;
            }

            permissionButton.setText(textRes);
            ContactInputViewHolder.getPermissionButton(header).setOnClickListener(new PermissionChangeListener(this));
            // The inner header is VISIBLE (0) only when getUserCount is positive and GONE (8)
            // otherwise; for example, it is hidden when the only shared user is the owner.
            ContactInputViewHolder.getHeader(header).setVisibility(this.getUserCount() > 0 ? 0 : 8);
        } else {
            ShareRecipientViewHolder userHolder = (ShareRecipientViewHolder) holder;
            // Adapter position p shows users[p-1], because position 0 is taken by the header;
            // position 3 shows users[2].
            int uIndex = position - 1;
            SharedUser found;
            byte inRange;
            // The labeled block sets inRange to 1 only for 0 <= uIndex < getUserCount. Any other
            // index leaves the user null, and the row is not bound.
            rangeCheck:
            {
                if (0 <= uIndex) {
                    int index = uIndex;
                    if (index < this.getUserCount()) {
                        inRange = 1;
                        break rangeCheck;
                    }
                }

                inRange = 0;
            }
            if (inRange != 0) {
                found = (SharedUser) (this.users).get(uIndex);
            } else {
                found = null;
            }
            SharedUser user = found;
            if (user != null) {
                // The email view is always hidden, so the row shows only the name. For the current
                // user, the name is replaced by a capitalised "you" string.
                ShareRecipientViewHolder.getEmailView(userHolder).setVisibility(View.GONE);
                if (user.isCurrentUser()) {
                    ShareRecipientViewHolder.getNameView(userHolder).setText(R.string.you_word_with_capital_letter);
                } else {
                    ShareRecipientViewHolder.getNameView(userHolder).setText(user.getDisplayName());
                }

                // The owner's row hides delete. The permission view is disabled for both the owner
                // and the current user.
                ShareRecipientViewHolder.getDeleteView(userHolder).setVisibility(user.isOwner() ? View.GONE : View.VISIBLE);
                ShareRecipientViewHolder.getPermissionView(userHolder).setEnabled(!(user.isOwner() || user.isCurrentUser()));
                ShareRecipientViewHolder.getPermissionView(userHolder).setText(PermissionFormatter.format(user.getPermission()));
                // Role 1 gets the orange avatar, and any other role gets the green one.
                if (user.getRole() == 1) {
                    ShareRecipientViewHolder.getIconView(userHolder).setImageResource(R.drawable.ic_avatar_orange);
                } else {
                    ShareRecipientViewHolder.getIconView(userHolder).setImageResource(R.drawable.ic_avatar_green);
                }

                // click on user permission
                ShareRecipientViewHolder.getPermissionView(userHolder).setOnClickListener(new ContactClickListener(this, user));
                // click on Delete
                ShareRecipientViewHolder.getDeleteView(userHolder).setOnClickListener(new ContactDeleteListener(this, user));
            }
        }
    }

    // creates the header or a user row holder
    @Override
    public final ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // View type 0 inflates the header and passes this adapter to ContactInputViewHolder, and
        // type 1 inflates a user row. Any other type returns null, but getItemViewType only
        // produces 0 and 1.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View header = inflater.inflate(R.layout.fragment_share_header, parent, false);
                return new ContactInputViewHolder(this, header);
            case 1:
                View itemView = inflater.inflate(R.layout.fragment_share_list_item, parent, false);
                return new ShareRecipientViewHolder(itemView);
            default:
                return null;
        }
    }

    public final void setItems(ArrayList contacts) {
        // Appends each contact that is not yet in addedUsers, has an email accepted by
        // UsernameValidator and is not the current user, then rebinds everything. Input [a, a,
        // bad-email, me] adds only a. Unlike addUser, this does not call onDismiss or push to the
        // suggestion adapter.
        Iterator iterator = contacts.iterator();

        while (true) {
            Object next;
            SharedUser contact;
            // The inner loop skips contacts already added and the outer loop skips invalid emails.
            // Leaving both loops means the contact is new and valid, or the iterator is exhausted.
            do {
                do {
                    if (!iterator.hasNext()) {
                        this.notifyDataSetChanged();
                        return;
                    }

                    next = iterator.next();
                    contact = (SharedUser) next;
                } while (this.addedUsers.contains(contact));
            } while (!UsernameValidator.isValid(contact.getEmail()));

            if (!contact.isCurrentUser()) {
                this.addedUsers.add(contact);
            }
        }
    }

    public final void clear() {
        // The flag makes the next header bind also clear the completion text. Only position 0 is
        // rebound, because the user rows do not depend on addedUsers.
        this.headerAttached = true;
        this.addedUsers.clear();
        this.notifyStateChanged();
        this.notifyItemChanged(0);
    }

    public final ArrayList getItems() {
        // Returns the live list, not a copy, so a caller's changes reach this adapter.
        return this.addedUsers;
    }

    public final PermissionLevel getSelectedPermission() {
        return this.permission;
    }

    public final int getUserCount() {
        // Returns 0 when users is null or holds a single owner, and the list size otherwise:
        // [owner] gives 0 and [owner, bob] gives 2.
        return this.users != null && (this.users.size() != 1 || !((SharedUser) (this.users).get(0)).isOwner()) ? this.users.size() : 0;
    }

    public final boolean isReadOnly() {
        return this.permissionChanged;
    }

    public final void saveState(Bundle bundle) {
        // The keys match those the constructor reads. Users are omitted while null, so a restore
        // leaves that list null again.
        bundle.putInt("state_permission", this.permission.ordinal());
        if (this.users != null) {
            bundle.putSerializable("state_users", this.users);
        }

        bundle.putSerializable("state_added_users", this.addedUsers);
    }

    /**
     * These static accessors expose the private fields to other classes in the package.
     */
    static void setEmailInvalid(ShareRecipientsAdapter $this, boolean permissionChanged) {
        $this.permissionChanged = permissionChanged;
    }

    static PermissionLevel getSelectedPermission(ShareRecipientsAdapter $this) {
        return $this.permission;
    }

    static ArrayList getContacts(ShareRecipientsAdapter $this) {
        return $this.users;
    }

    static ContactSuggestionAdapter getSuggestionAdapter(ShareRecipientsAdapter $this) {
        return $this.listener;
    }

    static void setSuggestionAdapter(ShareRecipientsAdapter $this, ContactSuggestionAdapter listener) {
        $this.listener = listener;
    }

    static ShareCallbacks getCallbacks(ShareRecipientsAdapter $this) {
        return $this.userListener;
    }
}

/*
 * Backs an autocomplete dropdown of contacts. items holds the contacts to exclude and
 * filteredItems holds what is shown; ContactFilter reads the first and replaces the second. Rows
 * use the share-list row layout and show the email, the name and a role-coloured avatar. A contact
 * that already has a permission shows that permission and a grey avatar instead.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import account.AccountType;
import net.serverdata.sharesync.ui.R;
import permission.PermissionFormatter;
import sharing.PermissionLevel;
import storage.model.SharedUser;

public final class ContactSuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * Held weakly so the adapter does not keep the creating context alive; ContactFilter reads it
     * when it filters.
     */
    private WeakReference context;
    private ArrayList items;
    private ArrayList filteredItems;

    public ContactSuggestionAdapter(Context ctx) {
        items = new ArrayList();
        filteredItems = new ArrayList();
        context = new WeakReference(ctx);
    }

    static WeakReference getContextRef(ContactSuggestionAdapter adapter) {
        return adapter.context;
    }

    static ArrayList getItems(ContactSuggestionAdapter adapter) {
        return adapter.items;
    }

    static void setFilteredItems(ContactSuggestionAdapter adapter, ArrayList filteredItems) {
        adapter.filteredItems = filteredItems;
    }

    /**
     * Replaces rather than appends; passing a null list leaves items empty.
     */
    public final void setItems(ArrayList object) {
        items.clear();
        addItems(object);
    }

    public final void addItems(ArrayList result) {

        // A null list is ignored, so nothing is added.
        if (result != null) {
            items.addAll(result);
        }
    }

    @Override
    public final int getCount() {
        // A null filtered list counts as zero rows, since publishResults stores whatever list the
        // filter produced.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public final SharedUser getItem(int position) {
        // Out-of-range positions, including any position when the list is empty, give null instead
        // of throwing.
        return position < 0 || position >= getCount() ?
                null : (SharedUser) filteredItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        SharedUser item = getItem(position);
        // Ids come from the contact's hashCode, with 0 for a missing row.
        return item == null ? 0L : (long) item.hashCode();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SharedUser item = getItem(position);
        ContactViewHolder holder;
        if (view == null || !(view.getTag() instanceof ContactViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.fragment_share_list_item, parent, false);
            holder = new ContactViewHolder(view);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        if (item != null) {
            ContactViewHolder.getEmail(holder).setText(item.getEmail());
            ContactViewHolder.getName(holder).setText(item.getDisplayName());

            // Ordinal 0 gets the orange avatar and ordinals 1 and 2 the green one; any other
            // ordinal keeps whatever icon the row already had.
            int avatarType = AccountType.ordinal(item.getRole());
            switch (avatarType) {
                case 0:
                    ContactViewHolder.getIcon(holder).setImageResource(R.drawable.ic_avatar_orange_selector);
                    break;
                case 1:
                case 2:
                    ContactViewHolder.getIcon(holder).setImageResource(R.drawable.ic_avatar_green_selector);
                    break;
            }
            // A contact that already holds a permission shows it as a disabled label, and the grey
            // avatar overrides the role colour set above.
            if (item.getPermission() != PermissionLevel.PERMISSION_DISABLED) {
                ContactViewHolder.getPermission(holder).setText(PermissionFormatter.format(item.getPermission()));
                ContactViewHolder.getPermission(holder).setVisibility(View.VISIBLE);
                ContactViewHolder.getPermission(holder).setEnabled(false);
                ContactViewHolder.getIcon(holder).setImageResource(R.drawable.ic_avatar_grey);
            } else {
                ContactViewHolder.getPermission(holder).setVisibility(View.GONE);
            }
            ContactViewHolder.getDelete(holder).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final Filter getFilter() {
        // A new ContactFilter is made on each call, and all of them work on this adapter's lists.
        Filter f = new ContactFilter(this);
        return f;
    }

}

/*
 * Builds contact suggestions for a typed string. It joins a server search with matching email
 * entries from the device contacts, then drops people already in the adapter's items list.
 * performFiltering runs as Filter's worker step and returns the merged list; publishResults stores
 * it as the adapter's filtered list and refreshes the views. Each source sits in its own try, so a
 * failure in one still leaves the other's results.
 */
package app.ui.lists;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Filter;

import androidx.core.util.SyncPrefs;

import app.sync.db.SyncDatabaseHelper;
import app.sync.request.SearchContactsTask;
import results.ContactsResult;
import results.TaskResult;
import storage.model.SharedUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ContactFilter extends Filter {
    final ContactSuggestionAdapter adapter;

    ContactFilter(ContactSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        ContactSuggestionAdapter adapter = this.adapter;
        // An empty or null constraint skips both lookups, so the result is an empty list.
        String filter = (String) constraint;

        List usersList = null;
        try {
            TaskResult result = null;
            if (!TextUtils.isEmpty(filter)) {
                SearchContactsTask task = new SearchContactsTask(SyncPrefs.getAccessToken(), null, filter, 1);
                result = task.execute();
                if (result instanceof ContactsResult) {
                    usersList = ((ContactsResult) result).getItems();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (usersList == null) {
            usersList = new ArrayList();
        }

        List contactList = new ArrayList();
        try {
            if (!TextUtils.isEmpty(filter)) {
                // The adapter holds its context weakly; if it is gone, the null context throws
                // inside this try and only the device lookup is lost.
                Context context = (Context) ContactSuggestionAdapter.getContextRef(adapter).get();
                String type = "vnd.android.cursor.item/email_v2";
                // Both LIKE arguments wrap the filter in wildcards, so typing "ann" matches any
                // email or display name containing "ann". The fixed first clause keeps only
                // addresses with an "@" followed later by a ".".
                String[] selectionArgs = {type, "%" + filter + "%", "%" + filter + "%"};
                Cursor cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, SyncDatabaseHelper.CONTACT_COLUMNS,
                                "(data1 LIKE '%@%.%') AND mimetype == ? AND (data1 LIKE ? OR display_name LIKE ?)",
                                selectionArgs, "display_name ASC");
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                contactList.add(SyncDatabaseHelper.readContact(cursor));
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    // This is in finally so the cursor is released even when reading a row throws.
                    SyncDatabaseHelper.closeQuietly(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Server results come first and device contacts after them, with no merging of duplicates
        // between the two.
        usersList.addAll(contactList);

        FilterResults results = new FilterResults();
        // A result is dropped when it equals an item already in the adapter, or when its email or
        // display name matches that item's display name, ignoring case.
        if (ContactSuggestionAdapter.getItems(adapter).size() > 0) {

            Iterator resultListIterator = usersList.iterator();
            while (resultListIterator.hasNext()) {
                SharedUser r = (SharedUser) resultListIterator.next();
                for (SharedUser childIterator : (ArrayList<SharedUser>) ContactSuggestionAdapter.getItems(adapter)) {
                    if (r.equals(childIterator) ||
                            r.getEmail().equalsIgnoreCase(childIterator.getDisplayName()) ||
                            r.getDisplayName().equalsIgnoreCase(childIterator.getDisplayName())) {
                        resultListIterator.remove();
                        break;
                    }
                }
            }
        }
        results.values = usersList;
        return results;
    }

    @Override
    protected final void publishResults(CharSequence item, FilterResults results) {

        ArrayList itemList = (ArrayList) results.values;
        ContactSuggestionAdapter adapter = this.adapter;

        ContactSuggestionAdapter.setFilteredItems(adapter, itemList);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Share list adapter whose rows come from a database cursor. Each row is read into a SharedUser
 * when it is asked for. It takes the permission of the matching entry in the fixed contacts list,
 * or is marked disabled when nothing matches.
 */
package app.ui.lists;

import android.database.Cursor;

import java.util.List;

import app.sync.db.SyncDatabaseHelper;
import sharing.PermissionLevel;
import storage.model.SharedUser;

public final class CursorShareAdapter extends ShareListAdapter {

    private final List contacts;
    private Cursor cursor;

    public CursorShareAdapter(SearchHandler listener, List c) {
        super(listener);
        setHasStableIds(true);
        contacts = c;
    }


    /**
     * The previous cursor is not closed here.
     */
    public final void swapCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    @Override
    public final int getDataCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final long getItemId(int position) {
        SharedUser contact = getItemAt(position);
        return contact == null ? 0L : (long) contact.hashCode();
    }


    @Override
    protected final SharedUser getItemAt(int position) {
        // moveToPosition returns false past the end, so a missing cursor or an out-of-range
        // position gives null.
        if (cursor != null && cursor.moveToPosition(position)) {
            SharedUser user = SyncDatabaseHelper.readContact(cursor);
            PermissionLevel permission = PermissionLevel.PERMISSION_DISABLED;
            String userName = user.getEmail();
            if (contacts != null && userName != null) {
                for (SharedUser contact : (List<SharedUser>) contacts) {
                    if (contact.getEmail().equalsIgnoreCase(userName) ||
                            contact.getDisplayName().equalsIgnoreCase(userName)) {
                        permission = contact.getPermission();
                        break;
                    }
                }
            }
            user.setPermission(permission);
            return user;
        } else {
            return null;
        }
    }
}

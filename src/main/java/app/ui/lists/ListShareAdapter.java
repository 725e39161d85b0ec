/*
 * Share list adapter over an in-memory list that can be replaced whole or patched one page at a
 * time. The current user with no permission is shown with the default permission.
 */
package app.ui.lists;

import java.util.ArrayList;
import java.util.List;

import sharing.PermissionLevel;
import storage.model.SharedUser;

public final class ListShareAdapter extends ShareListAdapter {

    private List items;
    private final PermissionLevel defaultPermission;

    public ListShareAdapter(SearchHandler listener, PermissionLevel defaultPermission) {
        super(listener);
        setHasStableIds(true);
        this.defaultPermission = defaultPermission;
    }

    @Override
    public final int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final long getItemId(int position) {
        SharedUser user = getItemAt(position);
        return user == null ? 0L : user.hashCode();
    }

    @Override
    protected final SharedUser getItemAt(int position) {
        if (position >= 0 && position < getDataCount()) {
            SharedUser u = (SharedUser) items.get(position);
            // This writes into the stored SharedUser, so the default permission stays after the
            // first read.
            if (u.isCurrentUser() && u.getPermission() == PermissionLevel.PERMISSION_DISABLED) {
                u.setPermission(defaultPermission);
            }
            return u;
        } else {
            return null;
        }
    }

    /**
     * Replaces the window starting at offset with newItems and keeps the items on both sides. For
     * example, with 5 items, offset 2 and two new items, the result is items 0 and 1, the two new
     * ones, then item 4. offset must not exceed the current size.
     */
    public final void updateItems(int offset, List newItems) {
        if (items == null || items.size() == 0) {
            setItems(newItems);
            return;
        }
        List mergedItems = new ArrayList();
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                mergedItems.add(items.get(i));
            }
        }
        mergedItems.addAll(newItems);
        if (items.size() > mergedItems.size()) {
            for (int i = offset + newItems.size(); i < items.size(); i++) {
                mergedItems.add(items.get(i));
            }
        }
        items = mergedItems;
        notifyDataSetChanged();
    }

    public final void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

}

/*
 * Entry describing a share offered to this account by another owner, with the permission the share
 * grants.
 */
package renritro;

import android.content.Context;

import permission.PermissionFormatter;
import sharing.PermissionLevel;
import net.serverdata.sharesync.ui.R;

/**
 * Share item for an incoming share
 */
public class IncomingShareItem extends ShareItem implements Comparable {

    private final String ownerName;
    private final PermissionLevel permission;

    public IncomingShareItem(final long itemId, final String name, final String path,
                             final String ownerName, final PermissionLevel permission) {
        // Owner id and display name are empty, so getOwnerLabel is not used here; the message uses
        // ownerName instead.
        super(itemId, "", "", name, path, false);
        this.ownerName = ownerName;
        this.permission = permission;
    }

    @Override
    public int getTypeCode() {
        return 8;
    }

    @Override
    public CharSequence getMessage(Context context) {
        return context.getString(R.string.incoming_share_text, ownerName,
                PermissionFormatter.format(permission));
    }

    /**
     * Chooses the icon from the share's own permission rather than from the sync cache, which the
     * base class would consult for a local item.
     */
    @Override
    public int getIconResId() {
        if (permission == PermissionLevel.PERMISSION_READ) {
            return R.drawable.ic_folder_shared_read_only;
        } else {
            return R.drawable.ic_folder_grey_22dp;
        }
    }

    /**
     * Orders by item id descending: comparing this id 5 against another id 9 gives Long.compare(9,
     * 5) = 1, so the item with id 9 sorts first.
     */
    @Override
    public int compareTo(Object o) {
        return Long.compare(((IncomingShareItem)o).itemId, itemId);
    }
}

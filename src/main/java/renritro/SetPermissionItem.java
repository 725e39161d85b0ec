/*
 * Entry for a permission change granted to a recipient, rendered with the owner, the formatted
 * permission level and the event time.
 */
package renritro;

import android.content.Context;

import permission.PermissionFormatter;
import sharing.PermissionLevel;
import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class SetPermissionItem extends NamedTargetItem {

    private final PermissionLevel permission;

    public SetPermissionItem(final long itemId, final String ownerId,
                             final String ownerName, final String path, final String name,
                             final String recipientId, final String recipientName,
                             final PermissionLevel permission, final boolean remote) {
        // The recipient id and name become the actor fields read in getMessage.
        super(itemId, ownerId, ownerName, path, name, recipientId, recipientName, remote);
        this.permission = permission;
    }

    @Override
    public int getTypeCode() {
        return 2;
    }

    @Override
    public CharSequence getMessage(Context context) {
        // The recipient is always shown by name; only the owner can be replaced with the
        // capitalized word for "you".
        return context.getString(R.string.set_permission_text,
                getOwnerLabel(context),
                PermissionFormatter.format(permission),
                actorName,
                ResponseUtils.formatTime(itemId));
    }
}

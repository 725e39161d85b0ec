/*
 * Entry recording that an owner shared an item with a recipient at a given permission level. The
 * message names the owner through getOwnerLabel, the recipient and the formatted permission.
 */
package renritro;

import android.content.Context;

import permission.PermissionFormatter;
import sharing.PermissionLevel;
import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;
import sync.cache.SyncCache;

public class SharedItem extends NamedTargetItem {

    private final PermissionLevel permission;

    public SharedItem(final long itemId, final String ownerId, final String ownerName,
                      final String path, final String name, final String recipientId,
                      final String recipientName, final PermissionLevel permission,
                      final boolean remote) {
        super(itemId, ownerId, ownerName, path, name, recipientId, recipientName, remote);
        this.permission = permission;
    }

    @Override
    public int getTypeCode() {
        return 6;
    }

    @Override
    public CharSequence getMessage(Context context) {
        String recipientText = actorName;
        // A recipient matching the current account name is shown as the lowercase word for "you",
        // while the owner slot uses the capitalized form.
        if (SyncCache.getInstance().getAccountName().equals(actorId)) {
            recipientText = context.getString(R.string.you_word);
        }

        return context.getString(R.string.shared_text,
                getOwnerLabel(context),
                recipientText,
                PermissionFormatter.format(permission),
                ResponseUtils.formatTime(itemId));
    }
}

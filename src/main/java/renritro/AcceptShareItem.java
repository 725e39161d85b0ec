/*
 * Activity entry reporting that a share was accepted, rendered as a localized message stamped with
 * the item's time.
 */
package renritro;

import android.content.Context;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

/**
 * Share item for an accepted share
 */
public class AcceptShareItem extends ShareItem {

    public AcceptShareItem(final long itemId, final String recipientId,
                           final String recipientDisplayName,
                           final String path, final String name) {
        // Always marked local, so the icon and the sync entry come from the sync cache lookups in
        // ShareItem.
        super(itemId, recipientId, recipientDisplayName, path, name, false);
    }

    @Override
    public int getTypeCode() {
        return 7;
    }

    @Override
    public CharSequence getMessage(Context context) {
        // The item id is what gets formatted as the time shown in the message.
        return context.getString(R.string.accept_share_text,
                ResponseUtils.formatTime(itemId));
    }
}

/*
 * Activity entry for a folder added to a share; its message names the owner, the parent folder and
 * the event time.
 */
package renritro;

import android.content.Context;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class AddedFolderItem extends ShareItem {

    public AddedFolderItem(final long itemId, final String ownerId,
                           final String ownerDisplayName,
                           final String name, final String path) {
        // Passed as local, so the icon and the entry come from sync-cache state for this path.
        super(itemId, ownerId, ownerDisplayName, name, path, false);
    }

    @Override
    public int getTypeCode() {
        return 0;
    }

    @Override
    public CharSequence getMessage(Context context) {
        return context.getString(R.string.added_folder_text,
                getOwnerLabel(context), getParentName(), ResponseUtils.formatTime(itemId));
    }
}

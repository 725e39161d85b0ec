/*
 * Entry recording that a collaborator stopped collaborating on an owner's item, shown with the
 * owner's display name, the collaborator and the event time.
 */
package renritro;

import android.content.Context;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;
import sync.cache.SyncCache;

public class StopCollaboratingItem extends NamedTargetItem {

    private final String collaboratorName;

    public StopCollaboratingItem(final long itemId, final String ownerId, final String ownerName,
                                 final String path, final String name, final String recipientId,
                                 final String recipientName, final String collaboratorName,
                                 final boolean remote) {
        super(itemId, ownerId, ownerName, path, name, recipientId, recipientName, remote);
        this.collaboratorName = collaboratorName;
    }

    @Override
    public int getTypeCode() {
        return 5;
    }

    @Override
    public CharSequence getMessage(Context context) {
        String collaboratorText = collaboratorName;
        // The collaborator text switches to the word for "you" only when the account id equals
        // collaboratorName; otherwise the stored name is shown.
        if (SyncCache.getInstance().getAccountId().equals(collaboratorName)) {
            collaboratorText = context.getString(R.string.you_word);
        }

        // Uses ownerDisplayName directly, so unlike other entries the owner is never replaced with
        // the word for "you".
        return context.getString(R.string.stop_collaborating_text,
                ownerDisplayName,
                collaboratorText,
                ResponseUtils.formatTime(itemId));
    }
}

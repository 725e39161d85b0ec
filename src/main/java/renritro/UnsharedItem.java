/*
 * Entry recording that an owner stopped sharing an item with a grantee; the message shows the
 * owner label, the grantee's name and the event time.
 */
package renritro;

import android.content.Context;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class UnsharedItem extends NamedTargetItem {

    /**
     * Builds a local item with id 0 and every string field null.
     */
    protected UnsharedItem() {
        super(0, null, null, null, null, null, null, false);
    }

    public UnsharedItem(final long itemId, final String ownerId, final String ownerName,
                        final String name, final String path, final String granteeId,
                        final String granteeName, final boolean remote) {
        // The grantee id and name are stored in the actor fields read by getMessage.
        super(itemId, ownerId, ownerName, name, path, granteeId, granteeName, remote);
    }

    @Override
    public int getTypeCode() {
        return 3;
    }

    @Override
    public CharSequence getMessage(Context context) {
        return context.getString(R.string.unshared_text,
                getOwnerLabel(context),
                actorName,
                ResponseUtils.formatTime(itemId));
    }
}

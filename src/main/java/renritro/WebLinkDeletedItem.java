/*
 * Entry announcing that a web link was deleted, naming the owner, the link kind and the parent
 * folder.
 */
package renritro;

import android.content.Context;
import android.support.v4.media.PolicyLevel;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class WebLinkDeletedItem extends ShareItem {

    private final int resourceCode;

    public WebLinkDeletedItem(long itemId, String ownerId, String ownerDisplayName,
                              String path, String name, boolean remote, int resourceCode) {
        super(itemId, ownerId, ownerDisplayName, path, name, remote);

        this.resourceCode = resourceCode;
    }


    @Override
    public int getTypeCode() {
        return 9;
    }

    @Override
    public CharSequence getMessage(Context context) {
        // The link title is looked up from resourceCode each time the message is built, not stored
        // as text.
        return context.getString(R.string.web_link_deleted_text, getOwnerLabel(context),
                context.getString(PolicyLevel.titleOf(resourceCode)), getParentName(), ResponseUtils.formatTime(itemId));
    }
}

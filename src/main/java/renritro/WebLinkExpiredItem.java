/*
 * Entry announcing that a web link expired, rendered with the link kind, parent folder and event
 * time.
 */
package renritro;

import android.content.Context;
import android.support.v4.media.PolicyLevel;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class WebLinkExpiredItem extends ShareItem {

    private final int resourceCode;

    public WebLinkExpiredItem(long itemId, String ownerId, String ownerDisplayName,
                              String path, String name, boolean remote, int resourceCode) {
        super(itemId, ownerId, ownerDisplayName, path, name, remote);
        this.resourceCode = resourceCode;
    }


    @Override
    public int getTypeCode() {
        return 13;
    }

    @Override
    public CharSequence getMessage(Context context) {
        // Unlike the created and deleted entries, this message takes no owner label.
        return context.getString(R.string.web_link_expired_text,
                context.getString(PolicyLevel.titleOf(resourceCode)),
                getParentName(), ResponseUtils.formatTime(itemId));
    }
}

/*
 * Entry announcing changes to a web link's password or expiry. getMessage picks one of four
 * templates depending on which values were provided, and getExpireText turns the stored expiry
 * into display text. The password itself never appears in the message; only whether it is null
 * matters.
 */
package renritro;

import android.content.Context;
import android.support.v4.media.PolicyLevel;
import android.text.TextUtils;
import android.text.format.DateUtils;

import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

import org.json.JSONObject;

public class WebLinkUpdatedItem extends ShareItem {

    private String password;
    private String expireDate;
    private int resourceCode;


    public WebLinkUpdatedItem(long itemId, String ownerId, String ownerDisplayName,
                              String path, String name, boolean remote,
                              String password, String expireDate, int resourceCode) {
        super(itemId, ownerId, ownerDisplayName, path, name, remote);

        this.resourceCode = resourceCode;
        this.password = password;
        this.expireDate = expireDate;

    }

    /**
     * An expiry equal to "null", the text form of JSONObject.NULL, reads as never. Any other value
     * is parsed and formatted with the application context from SyncAppManager and flags 0, and
     * any exception while doing so is printed and yields null.
     */
    private String getExpireText(Context context) {
        if (TextUtils.equals(JSONObject.NULL.toString(), this.expireDate)) {
            return context.getString(R.string.expire_date_never);
        } else {
            String expireDate = null;
            try {
                final int flags = ResponseUtils.dateFormatFlags;
                expireDate = DateUtils.formatDateTime(SyncAppManager.getAppContext(),
                        ResponseUtils.parseDate(this.expireDate), 0);
            } catch (final Exception e) {
                expireDate = null;
                e.printStackTrace();
            }

            return expireDate;
        }
    }

    @Override
    public int getTypeCode() {
        return 12;
    }

    @Override
    public CharSequence getMessage(Context context) {
        // A non-null password counts as set even if empty. For example, password "" with expiry
        // "null" takes this branch and shows the never-expires text.
        if (password != null && !TextUtils.isEmpty(expireDate)) {
            return context.getString(R.string.web_link_updated_text_pass_and_exp_date,
                    getOwnerLabel(context), getExpireText(context),
                    context.getString(PolicyLevel.titleOf(resourceCode)), getParentName(),
                    ResponseUtils.formatTime(itemId));
        } else if (password != null) {
            // Password set but expiry null or empty: the template omits the date.
            return context.getString(R.string.web_link_updated_text_pass,
                    getOwnerLabel(context),
                    context.getString(PolicyLevel.titleOf(resourceCode)), getParentName(),
                    ResponseUtils.formatTime(itemId));
        } else if (!TextUtils.isEmpty(expireDate)) {
            // Expiry present with a null password: the template shows the date only.
            return context.getString(R.string.web_link_updated_text_exp_date,
                    getOwnerLabel(context), getExpireText(context),
                    context.getString(PolicyLevel.titleOf(resourceCode)), getParentName(),
                    ResponseUtils.formatTime(itemId));
        }
        // Neither value present: the generic updated message.
        return context.getString(R.string.web_link_updated_text,
                getOwnerLabel(context),
                context.getString(PolicyLevel.titleOf(resourceCode)), getParentName(),
                ResponseUtils.formatTime(itemId));
    }

}

/*
 * Activity entry for a file updated remotely, carrying its new size and timestamp separately from
 * the event id.
 */
package renritro;

import android.content.Context;

import app.files.FileUtils;
import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class UpdatedFileItem extends ShareItem {

    /**
     * Protected so ShareItem.getSize can read it after matching type code 1.
     */
    protected final long size;
    private final long timestamp;

    public UpdatedFileItem(long itemId, String ownerId, String ownerDisplayName,
                           String name, String path, long size, long timestamp) {
        // Always remote, so the icon comes from the file name and toEntry builds a FileItem.
        super(itemId, ownerId, ownerDisplayName, name, path, true);
        this.size = size;
        this.timestamp = timestamp;
    }


    @Override
    public int getTypeCode() {
        return 1;
    }

    @Override
    public CharSequence getMessage(Context context) {
        return context.getString(R.string.updated_file_text,
                FileUtils.formatFileSize(size), ResponseUtils.formatTime(timestamp),
                getOwnerLabel(context), getParentName(), ResponseUtils.formatTime(itemId));
    }
}

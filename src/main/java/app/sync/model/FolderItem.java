/*
 * Models a synced folder that carries an integer status beside the shared SyncItem fields;
 * SyncItem.canWrite and canModify refuse folders whose status is 2. getDescription returns a label
 * only for levels 1 and 2.
 */
package app.sync.model;

import android.content.res.Resources;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import storage.model.OfflineState;

public final class FolderItem extends SyncItem {

    private int status;

    public FolderItem(String pathKey, String folderPath, String title, int status, OfflineState flags) {
        super(pathKey, folderPath, title, flags);

        this.status = status;
    }

    public FolderItem(String pathKey, String folderPath, String title, int status) {
        this(pathKey, folderPath, title, status, new OfflineState(0, false, false));
    }

    public FolderItem(String pathKey, String folderPath, String title) {
        // A folder built without a status gets status 3 and default offline flags.
        this(pathKey, folderPath, title, 3);
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    @Override
    public final SyncItem copy() {
        return new FolderItem(getKey(), path, getTitle(), status, getFlags().copy());
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final String getDescription() {
        Resources resources = SyncAppManager.getAppContext().getResources();
        // getLevel is 0 unless the folder is offline or pending, so an unavailable folder, like
        // one at any level other than 1 or 2, has a null description.
        switch(getLevel()) {
            case 1:
                return resources.getString(R.string.label_updating);
            case 2:
                return resources.getString(R.string.label_folder_update_available);
        }
        return null;
    }

}

/*
 * Models a synced file by adding size, modification time, download progress and a local path to
 * the shared SyncItem key, path, title and offline flags. getDescription joins the formatted size,
 * the formatted time and a state label chosen by getLevel, which reads the flags only while the
 * item is offline or pending. Callers set progress and local path after construction, and copy
 * carries neither.
 */
package app.sync.model;

import android.content.res.Resources;

import app.files.FileUtils;
import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import storage.model.OfflineState;

public final class FileItem extends SyncItem {

    private String localPath;
    private long modifiedTime;
    private int progress;
    private long size;

    public FileItem(String pathKey, String filePath, String title, long size, long modifiedTime, OfflineState flags) {
        super(pathKey, filePath, title, flags);

        this.size = size;
        this.modifiedTime = modifiedTime;

        // Progress starts at 0, and localPath stays null until its setter is called.
        this.progress = 0;
    }

    public FileItem(long size, long modifiedTime, String pathKey, String filePath, String title) {
        // The short form starts the item with fresh OfflineState(0, false, false) flags.
        this(pathKey, filePath, title, size, modifiedTime, new OfflineState(0, false, false));
    }

    @Override
    public final FileItem copy() {
        // The copy keeps key, path, title, size and time and takes the flags' own copy(), but its
        // progress is 0 and its localPath is null.
        return new FileItem(getKey(), path, getTitle(), size, modifiedTime, getFlags().copy());
    }

    public final int getProgress() {
        return progress;
    }

    public final long getModifiedTime() {
        return modifiedTime;
    }

    public final long getSize() {
        return size;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final String getDescription() {
        StringBuilder sb = new StringBuilder(FileUtils.formatFileSize(size));
        sb.append(", ");
        String formatModifiedTime = ResponseUtils.formatTime(modifiedTime);
        // Example: level 1 with progress 40 yields the size text, a comma, then 40 and the
        // downloading label; an item that is neither offline nor pending gets only the time after
        // the comma.
        if(isAvailable()) {
            Resources resources = SyncAppManager.getAppContext().getResources();
            // levels 1 and 3 both show the download progress
            switch(getLevel()) {
                case 1:
                    sb.append(progress);
                    sb.append(resources.getString(R.string.label_downloading));
                    break;
                case 2:
                    sb.append(formatModifiedTime);
                    sb.append(resources.getString(R.string.label_file_update_available));
                    break;
                case 3:
                    sb.append(progress);
                    sb.append(resources.getString(R.string.label_downloading));
                    break;
                // Any level other than 1 to 3, including 0, shows the last-update label.
                default:
                    sb.append(formatModifiedTime);
                    sb.append(resources.getString(R.string.label_last_update));
                    break;
            }
        } else {
            sb.append(formatModifiedTime);
        }
        return sb.toString();
    }

}

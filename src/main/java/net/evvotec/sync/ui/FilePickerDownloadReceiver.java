package net.evvotec.sync.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.dialogs.DownloadProgressDialogFragment;
import app.sync.model.SyncItem;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import results.CachedFileResult;
import results.TaskResult;

/**
 * Follows the download of the file picked in the file picker: shows its progress in the progress
 * dialog and, once it is downloaded, hands the file to the app that asked for it.
 */
final class FilePickerDownloadReceiver extends DownloadBroadcastReceiver {
    private static final String FILE_PROVIDER_AUTHORITY = "net.serverdata.sharesync.ui.fileprovider";

    final FilePickerActivity activity;

    FilePickerDownloadReceiver(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final boolean matchesPath(String path) {
        SyncItem entry = FilePickerActivity.getSelectedEntry(activity);
        return entry != null && entry.getKey() != null && entry.getKey().equalsIgnoreCase(path);
    }

    @Override
    protected final void onDownloadProgress(String path, int progress, long totalSize) {
        if (activity.dialogFragment instanceof DownloadProgressDialogFragment) {
            // No progress yet shows an indeterminate bar.
            ((DownloadProgressDialogFragment) activity.dialogFragment).updateProgress(progress, progress <= 0);
        }
    }

    @Override
    protected final void onDownloadFinished(TaskResult result, boolean paused) {
        if (result == null || activity.isFinishing()) {
            return;
        }
        switch (result.getCode()) {
            case 22:
                activity.dismissDialog();
                deliverFile(((CachedFileResult) result).getPath());
                break;
            case 18:
                // Cancelled by the user: the progress dialog is already gone.
                activity.dismissDialog();
                break;
            case 6:
                activity.dialogFragment = activity.createDialog(5, null);
                break;
            case 12:
                activity.dialogFragment = activity.createDialog(105, null);
                break;
            case 13:
                activity.dialogFragment = activity.createDialog(2, null);
                break;
            case 15:
                activity.dialogFragment = activity.createDialog(9, null);
                break;
            case 21:
                activity.dialogFragment = activity.createDialog(10, null);
                break;
            default:
                activity.dialogFragment = activity.createDialog(17, null);
                break;
        }
    }

    /**
     * Returns the downloaded file to the caller as a readable content URI and closes the picker.
     */
    private void deliverFile(String localPath) {
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, new File(localPath));
        Intent data = new Intent();
        data.setData(uri);
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}

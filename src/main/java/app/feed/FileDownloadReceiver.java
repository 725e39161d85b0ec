/*
 * Receives download broadcasts for the file shown in a FileViewFragment and drives that fragment's
 * state. matchesPath keeps only broadcasts for the fragment's remote id. Progress events update
 * the file size and the progress bar. A finished event is dispatched on its result code to one of
 * these: an error message, cleanup of a file that no longer exists, a callback action, or opening
 * the downloaded copy in the preview. Every finished event then ends with progress set to 100.
 */
package app.feed;

import android.os.Environment;
import android.text.TextUtils;

import app.files.FileUtils;
import app.sync.model.SyncItem;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import sync.cache.SyncCache;
import results.CachedFileResult;
import results.TaskResult;
import paths.PathUtils;

final class FileDownloadReceiver extends DownloadBroadcastReceiver {
    final FileViewFragment owner;

    FileDownloadReceiver(FileViewFragment fileViewFragment) {
        this.owner = fileViewFragment;
    }

    @Override
    protected final boolean matchesPath(String str) {
        FileViewFragment fileViewFragment = this.owner;
        // The comparison ignores case; with no remote id set, every broadcast is ignored.
        return fileViewFragment.peekRemoteId(fileViewFragment) != null && fileViewFragment.peekRemoteId(fileViewFragment).equalsIgnoreCase(str);
    }

    @Override
    protected final void onDownloadFinished(TaskResult result, boolean silent) {
        int resultCode = result.getCode();
        FileViewFragment fileViewFragment = this.owner;
        // Each branch maps one result code to a reaction; any code not listed falls to the default
        // download-failed message with flag true.
        if (resultCode == 6) {
            FileViewFragment.setErrorState(fileViewFragment, R.string.network_problems_dialog_text, true);
        } else if (resultCode == 15) {
            // Code 15 is the only error passing false. It then removes every local trace of the
            // file: its cached upload, and its SyncItem under both the parent folder and the
            // offline root in SyncCache. Finally it sets syncing on.
            FileViewFragment.setErrorState(fileViewFragment, R.string.file_not_found_error_text, false);
            if (!TextUtils.isEmpty(fileViewFragment.peekRemoteId(fileViewFragment))) {
                FileUtils.removeCachedUpload(fileViewFragment.peekRemoteId(fileViewFragment));
            }
            SyncItem item = SyncCache.getInstance().getItem(fileViewFragment.peekFilePath(fileViewFragment));
            if (item != null) {
                SyncCache.getInstance().removeItem(PathUtils.getParentPath(fileViewFragment.peekFilePath(fileViewFragment)), item);
                SyncCache instance = SyncCache.getInstance();
                instance.removeItem(PathUtils.getOfflineRoot(), item);
            }
            SyncAppManager.getInstance().setSyncing(true);
        } else if (resultCode != 18) {
            if (resultCode != 12) {
                if (resultCode != 13) {
                    switch (resultCode) {
                        case 20:
                            FileViewFragment.setErrorState(fileViewFragment, R.string.not_enough_space_dialog_text, true);
                            break;
                        case 21:
                            FileViewFragment.setErrorState(fileViewFragment, R.string.storage_not_available_dialog_text, true);
                            break;
                        case 22:
                            // Code 22 is cast to CachedFileResult. With download info present,
                            // only its local path is updated; otherwise the loader restarts with
                            // the file loader id. Either way, the upgrade flag and the preview
                            // path come from the result.
                            CachedFileResult cachedFileResult = (CachedFileResult) result;
                            if (fileViewFragment.peekDownloadInfo(fileViewFragment) != null) {
                                fileViewFragment.peekDownloadInfo(fileViewFragment).setLocalPath(cachedFileResult.getPath());
                            } else {
                                FileViewFragment.startLoader(fileViewFragment, fileViewFragment.peekFileLoaderId(fileViewFragment));
                            }

                            FileViewFragment.setHasUpgrade(fileViewFragment, cachedFileResult.hasUpgrade());
                            FileViewFragment.openPreview(fileViewFragment, cachedFileResult.getPath());
                            break;
                        default:
                            FileViewFragment.setErrorState(fileViewFragment, R.string.download_file_failed_dialog_text, true);
                            break;
                    }
                } else {
                    // Code 13 clears the upgrade flag, and runs callback action 2 only when
                    // Environment does not report external storage as "shared".
                    FileViewFragment.setHasUpgrade(fileViewFragment, false);
                    if (!"shared".equals(Environment.getExternalStorageState())) {
                        FileViewFragment.handleCallbackAction(fileViewFragment, 2);
                    }
                }
            } else {
                // Code 12 runs callback action 105 and nothing else.
                FileViewFragment.handleCallbackAction(fileViewFragment, 105);
            }
        } else if (!silent && FileViewFragment.peekState(fileViewFragment) == DownloadState.LOADING) {
            if (FileViewFragment.peekOffline(fileViewFragment)) {
                FileViewFragment.setErrorState(fileViewFragment, R.string.download_file_cancelled, true);
            } else if (fileViewFragment.getActivity() != null && !fileViewFragment.getActivity().isFinishing()) {
                fileViewFragment.requestSync(false, false);
            }
        }
        // The snackbar is dismissed for every code except 18, and only if one is set.
        if (!(result.getCode() == 18 || FileViewFragment.peekSnackbar(fileViewFragment) == null)) {
            FileViewFragment.peekSnackbar(fileViewFragment).dismiss();
        }
        // Progress is forced to 100 for every result, errors included.
        FileViewFragment.setProgress(fileViewFragment, 100, true);
    }

    @Override
    protected final void onDownloadProgress(String str, int progress, long bytes) {
        FileViewFragment fileViewFragment = this.owner;
        // Zero or below makes the bar indeterminate; for example 0 gives an indeterminate bar,
        // while 40 is shown as a determinate value of 40.
        boolean indeterminate = progress <= 0;
        // Download info is filled lazily from the cache record for the broadcast path on the first
        // progress event that finds it missing.
        if (fileViewFragment.peekDownloadInfo(fileViewFragment) == null) {
            FileViewFragment.setDownloadInfo(fileViewFragment, SyncCache.getInstance().getRecord(str));
        }
        fileViewFragment.peekFileElement(fileViewFragment).setSize(bytes);
        FileViewFragment.setProgress(fileViewFragment, progress, indeterminate);
    }
}

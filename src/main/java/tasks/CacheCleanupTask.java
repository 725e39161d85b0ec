package tasks;

import android.app.Activity;

import app.files.OfflineFilesTask;

/**
 * Removes the locally cached copies of files that are not kept offline, as the picker does when
 * it is left.
 */
public final class CacheCleanupTask extends OfflineFilesTask {

    public CacheCleanupTask(Activity activity) {
        super(false);
    }
}

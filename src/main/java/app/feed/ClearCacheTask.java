/*
 * OfflineFilesTask started with true. On completion it tells UploadSettingsFragment the cache was
 * cleared and then has it recompute the cache size.
 */
package app.feed;

import app.files.OfflineFilesTask;

public final class ClearCacheTask extends OfflineFilesTask {
    final UploadSettingsFragment fragment;

    ClearCacheTask(UploadSettingsFragment syncSettingsFragment) {
        super(true);
        this.fragment = syncSettingsFragment;
    }

    @Override // app.files.OfflineFilesTask
    public final void onPostExecute(Object result) {
        UploadSettingsFragment fragment = this.fragment;
        UploadSettingsFragment.onCacheCleared(fragment);
        UploadSettingsFragment.updateCacheSize(fragment);
    }
}

/*
 * OfflineFilesTask started with false. On completion it tells UploadSettingsFragment the cache was
 * refreshed and then has it recompute the cache size.
 */
package app.feed;

import app.files.OfflineFilesTask;

public final class RefreshCacheTask extends OfflineFilesTask {
    final UploadSettingsFragment fragment;

    RefreshCacheTask(UploadSettingsFragment syncSettingsFragment) {
        super(false);
        this.fragment = syncSettingsFragment;
    }

    @Override // app.files.OfflineFilesTask
    public final void onPostExecute(Object result) {
        UploadSettingsFragment fragment = this.fragment;
        UploadSettingsFragment.onCacheRefreshed(fragment);
        UploadSettingsFragment.updateCacheSize(fragment);
    }
}

package app.feed;

import app.files.OfflineFilesTask;

/**
 * Refreshes offline files, then updates the settings screen.
 */
public final class RefreshCacheTask extends OfflineFilesTask {
    final SyncSettingsFragment fragment;

    RefreshCacheTask(SyncSettingsFragment syncSettingsFragment) {
        // false selects refreshing rather than clearing.
        super(false);
        this.fragment = syncSettingsFragment;
    }

    @Override // app.files.OfflineFilesTask
    public final void onPostExecute(Object result) {
        SyncSettingsFragment fragment = this.fragment;
        SyncSettingsFragment.onCacheRefreshed(fragment);
        SyncSettingsFragment.updateCacheSize(fragment);
    }
}

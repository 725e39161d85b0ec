package app.feed;

import app.files.OfflineFilesTask;

/**
 * Clears offline files, then updates the settings screen.
 */
public final class ClearCacheTask extends OfflineFilesTask {
    final SyncSettingsFragment fragment;

    ClearCacheTask(SyncSettingsFragment syncSettingsFragment) {
        // true selects clearing; RefreshCacheTask passes false.
        super(true);
        this.fragment = syncSettingsFragment;
    }

    @Override // app.files.OfflineFilesTask
    public final void onPostExecute(Object result) {
        SyncSettingsFragment fragment = this.fragment;
        // The notice is given before the displayed size is recalculated.
        SyncSettingsFragment.onCacheCleared(fragment);
        SyncSettingsFragment.updateCacheSize(fragment);
    }
}

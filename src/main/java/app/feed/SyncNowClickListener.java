/*
 * On click, compares free storage with the threshold given at construction. Below it, nothing
 * loads and the view callback is told, with true when the offline file list holds exactly one
 * entry. Otherwise a SelectedItemsTask loads those files and passes the results to a
 * ShareIntentCallback.
 */
package app.feed;

import android.view.View;

import app.files.FileUtils;

final class SyncNowClickListener implements View.OnClickListener {
    final StructureViewFragment fragment;
    final long threshold;

    SyncNowClickListener(StructureViewFragment structureViewFragment, long threshold) {
        this.fragment = structureViewFragment;
        this.threshold = threshold;
    }

    public final void onClick(View view) {
        // Only strictly less storage stops the load; for example, 400 bytes free against a
        // threshold of 500 stops, while exactly 500 proceeds.
        if (FileUtils.getAvailableStorageBytes() < this.threshold) {
            if (StructureViewFragment.getViewCallback(this.fragment) != null) {
                StructureViewFragment.getViewCallback(this.fragment)
                        .onStorageChecked(StructureViewFragment.getOfflineFiles(this.fragment).size() == 1);
            }
            return;
        }
        new SelectedItemsTask(StructureViewFragment.getOfflineFiles(this.fragment), new ShareIntentCallback(this)).execute(new Void[0]);
    }
}

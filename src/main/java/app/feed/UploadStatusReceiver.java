/*
 * Reacts to upload broadcasts for a StructureViewFragment, mostly by re-sorting the cached items
 * of its link path, then updating the upload indicator or reloading. A response finishes the
 * indicator, clears the app cache, shows loading and reloads, then reports the result unless it is
 * -1. Progress is applied only for events about the current folder, for offline views, or for
 * events with no path.
 */
package app.feed;

import android.view.View;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;
import sync.cache.SyncCache;
import paths.PathUtils;

final class UploadStatusReceiver extends FileUploadReceiver {
    final StructureViewFragment fragment;

    UploadStatusReceiver(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    @Override
    protected final void onUploadPaused() {
        SyncCache.getInstance().sortItems(this.fragment.getLinkPath());
    }

    @Override
    protected final void onUploadCompleted() {
        StructureViewFragment structureViewFragment = this.fragment;
        StructureViewFragment.getUploadIndicator(structureViewFragment).setVisibility(View.GONE);
        SyncCache.getInstance().sortItems(structureViewFragment.getLinkPath());
        StructureViewFragment.reloadElements(structureViewFragment);
    }

    @Override
    protected final void onUploadStalled() {
        try {
            // An IllegalStateException from invalidating the list views is printed and otherwise
            // ignored.
            StructureViewFragment.getListView(this.fragment).invalidateViews();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onUploadResponse(int result) {
        StructureViewFragment structureViewFragment = this.fragment;
        StructureViewFragment.getUploadIndicator(structureViewFragment).finishUpload();
        SyncAppManager.getInstance().clearCache();
        SyncCache.getInstance().sortItems(structureViewFragment.getLinkPath());
        StructureViewFragment.showLoading(structureViewFragment);
        structureViewFragment.reload(true, true);
        // Only -1 is left unreported; any other result, including 0, reaches onUploadComplete.
        if (result != -1) {
            StructureViewFragment.getViewCallback(structureViewFragment).onUploadComplete(result);
        }
    }

    @Override
    protected final void onUploadProgress(int current, int total, String str) {
        StructureViewFragment structureViewFragment = this.fragment;
        // A null path counts as a match, so progress events without a path always apply.
        if (str == null || PathUtils.pathsEqual(str, structureViewFragment.getLinkPath()) || PathUtils.isOfflinePath(structureViewFragment.getLinkPath())) {
            SyncCache.getInstance().sortItems(structureViewFragment.getLinkPath());
            // When updateProgress returns false, the elements are reloaded instead.
            if (!StructureViewFragment.getUploadIndicator(structureViewFragment).updateProgress(current, total)) {
                StructureViewFragment.reloadElements(structureViewFragment);
            }
        }
    }
}

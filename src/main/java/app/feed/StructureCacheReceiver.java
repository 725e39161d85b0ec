/*
 * Listens for structure-cache broadcasts and keeps a StructureViewFragment current. Single-path
 * updates and progress are applied only when the fragment shows an offline path or the changed
 * path's parent equals its link path. Batch updates always apply and force a reload.
 * handleStructureUpdate first refreshes the update snackbar and adapter and records whether a
 * reload is needed. In offline views it then reports the change to the view callback; elsewhere it
 * reloads only when forced.
 */
package app.feed;

import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;
import paths.PathUtils;

final class StructureCacheReceiver extends StructureCacheUpdatedBroadcastReceiver {
    final StructureViewFragment fragment;

    StructureCacheReceiver(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    private void refreshAdapter() {
        if (System.currentTimeMillis() - 0 > 2000) {
            StructureViewFragment structureViewFragment = this.fragment;
            if (StructureViewFragment.getAdapter(structureViewFragment) != null) {
                StructureViewFragment.getAdapter(structureViewFragment).notifyDataSetChanged();
            }
        }
    }

    private void handleStructureUpdate(String path, String parentPath, boolean force) {
        StructureViewFragment structureViewFragment = this.fragment;
        StructureViewFragment.refreshUpdateSnackbar(structureViewFragment);
        refreshAdapter();
        // A forced update always marks a reload as needed. An unforced one clears the mark, unless
        // the fragment is refreshing, in which case the mark is left as it was.
        if (force) {
            StructureViewFragment.setNeedsReload(structureViewFragment, true);
        } else if (!StructureViewFragment.isRefreshing(structureViewFragment)) {
            StructureViewFragment.setNeedsReload(structureViewFragment, false);
        }
        // Outside offline views, or with no view callback, a forced update reloads the fragment
        // and an unforced one ends here.
        if (!PathUtils.isOfflinePath(StructureViewFragment.getCurrentPath(structureViewFragment)) || StructureViewFragment.getViewCallback(structureViewFragment) == null) {
            if (force) {
                structureViewFragment.reload(true, true);
            }
            return;
        }
        // Passes the parent of each given path, with true; for a batch update these are the
        // parents of the fragment's own path and link path.
        StructureViewFragment.getViewCallback(structureViewFragment).onItemChanged(PathUtils.getParentPath(path), PathUtils.getParentPath(parentPath), true);
    }

    @Override
    protected final void onBatchUpdated() {
        StructureViewFragment structureViewFragment = this.fragment;
        // Batch updates skip the path filter and force a reload, using the fragment's own path and
        // link path.
        handleStructureUpdate(structureViewFragment.getPath(), structureViewFragment.getLinkPath(), true);
    }

    @Override
    protected final void onStructureUpdated(String path, String parentPath) {
        String normalizePath = PathUtils.getParentPath(parentPath);
        StructureViewFragment structureViewFragment = this.fragment;
        // For example, an update whose parentPath has the link path as its parent passes this
        // filter, and so does any update while an offline path is shown.
        if (PathUtils.isOfflinePath(StructureViewFragment.getCurrentPath(structureViewFragment)) || normalizePath.equals(structureViewFragment.getLinkPath())) {
            handleStructureUpdate(path, parentPath, false);
        }
    }

    @Override
    protected final void onStructureProgress(String path) {
        String normalizePath = PathUtils.getParentPath(path);
        StructureViewFragment structureViewFragment = this.fragment;
        if (PathUtils.isOfflinePath(StructureViewFragment.getCurrentPath(structureViewFragment)) || normalizePath.equals(structureViewFragment.getLinkPath())) {
            refreshAdapter();
        }
    }
}

/*
 * Bridges upload events to a StructureViewFragment. A reload request reloads the fragment with
 * both flags true. Start and stop events are forwarded to the fragment's view callback when one is
 * set.
 */
package app.feed;

import dialogs.UploadListener;

final class ShareViewCallback implements UploadListener {
    final StructureViewFragment fragment;

    ShareViewCallback(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    @Override
    public final void onReloadRequested() {
        this.fragment.reload(true, true);
    }

    @Override
    public final void onStarted() {
        StructureViewFragment structureViewFragment = this.fragment;
        // While no view callback exists, start and stop events are dropped, not kept for later.
        if (StructureViewFragment.getViewCallback(structureViewFragment) != null) {
            StructureViewFragment.getViewCallback(structureViewFragment).onStarted();
        }
    }

    @Override
    public final void onStopped() {
        StructureViewFragment structureViewFragment = this.fragment;
        if (StructureViewFragment.getViewCallback(structureViewFragment) != null) {
            StructureViewFragment.getViewCallback(structureViewFragment).onStopped();
        }
    }
}

/*
 * Acts only on dismissal: for any dismiss event, it clears the structure view's update snackbar
 * through clearUpdateSnackbar.
 */
package app.feed;

import com.google.android.material.snackbar.BaseTransientBottomBar;

final class SnackbarShownCallback extends BaseTransientBottomBar.BaseCallback {
    final StructureViewFragment fragment;

    SnackbarShownCallback(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    public final void onDismissed(Object obj, int event) {
        StructureViewFragment.clearUpdateSnackbar(this.fragment);
    }
}

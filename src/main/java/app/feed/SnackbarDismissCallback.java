/*
 * When the snackbar is dismissed, for any dismiss event, clears the structure view's check
 * snackbar through clearCheckSnackbar.
 */
package app.feed;

import com.google.android.material.snackbar.BaseTransientBottomBar;

final class SnackbarDismissCallback extends BaseTransientBottomBar.BaseCallback {
    final StructureViewFragment fragment;

    SnackbarDismissCallback(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    public final void onDismissed(Object obj, int event) {
        StructureViewFragment.clearCheckSnackbar(this.fragment);
    }
}

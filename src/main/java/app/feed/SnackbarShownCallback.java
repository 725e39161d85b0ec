package app.feed;

import com.google.android.material.snackbar.x_2;

final class SnackbarShownCallback extends x_2 {
    final StructureViewFragment fragment;

    SnackbarShownCallback(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    /**
     * Clears the fragment's reference to the update snackbar.
     */
    public final void a(Object obj) {
        StructureViewFragment.clearUpdateSnackbar(this.fragment);
    }
}

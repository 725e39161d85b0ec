package app.feed;

import com.google.android.material.snackbar.x_2;

final class SnackbarDismissCallback extends x_2 {
    final StructureViewFragment fragment;

    SnackbarDismissCallback(StructureViewFragment structureViewFragment) {
        this.fragment = structureViewFragment;
    }

    /**
     * Clears the fragment's reference to the check snackbar.
     */
    public final void a(Object obj) {
        StructureViewFragment.clearCheckSnackbar(this.fragment);
    }
}

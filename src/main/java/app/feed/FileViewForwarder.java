/*
 * Passes each two-string callback to the fragment's onFileUploaded, handing both strings over
 * unchanged and in the same order.
 */
package app.feed;

import app.ui.lists.PairCallback;

final class FileViewForwarder implements PairCallback {
    final StructureViewFragment fragment;

    FileViewForwarder(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(String s, String s1) {
        fragment.onFileUploaded(s, s1);
    }
}

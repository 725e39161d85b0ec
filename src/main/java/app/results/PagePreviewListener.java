/*
 * On each page selection, reports the file at that position to the pager's FileSelectionListener
 * when both exist, then asks for a high-priority download of that file.
 */
package app.results;

import app.files.FileItem;

final class PagePreviewListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
    final FilePagerFragment fragment;

    PagePreviewListener(FilePagerFragment filePagerFragment) {
        this.fragment = filePagerFragment;
    }

    @Override // c1.d_2
    public final void onPageSelected(int position) {
        FilePagerFragment filePagerFragment = this.fragment;
        // An out-of-range position gives null, so nothing is reported, and the download request
        // also skips it.
        FileItem element = FilePagerFragment.getElementAt(filePagerFragment, position);
        if (FilePagerFragment.getListener(filePagerFragment) != null && element != null) {
            FilePagerFragment.getListener(filePagerFragment).onFileSelected(element);
        }
        FilePagerFragment.startHighPriorityDownload(filePagerFragment, position);
    }
}

/*
 * Shows a list of FileItem objects in a looping pager, with one FileViewFragment per page built by
 * PreviewPagerAdapter. The list and start position are read from the argument bundle that
 * newInstance writes. getElements reads that list back on each call, and removeCurrentElement
 * removes items from the list it returns. PagePreviewListener reports each selected page to the
 * attached FileSelectionListener and asks the download service to prioritise that file. The static
 * accessors let the adapter and the page listener reach this fragment's private state.
 */
package app.results;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.FilesDownloadService;
import net.evvotec.sync.ui.widgets.photoview.LoopViewPager;

import app.feed.FileViewFragment;
import app.feed.PagerHost;

import app.files.FileItem;

public class FilePagerFragment extends AutoHideFragment implements PagerHost {
    public static final int START_POSITION = 0;
    private PreviewPagerAdapter adapter;
    private FileSelectionListener listener;
    private LoopViewPager pager;

    /**
     * Returns null instead of throwing when the list is missing or the position is outside
     * 0..size-1.
     */
    private FileItem getElement(int position) {
        ArrayList element = getElements();
        if (element == null || position >= element.size() || position < 0) {
            return null;
        }
        return (FileItem) element.get(position);
    }

    private ArrayList getElements() {
        return (ArrayList) getArguments().getSerializable("argument_elements");
    }

    public static FilePagerFragment newInstance(int position, ArrayList objList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_elements", objList);
        bundle.putInt("argument_current_element", position);
        FilePagerFragment filePagerFragment = new FilePagerFragment();
        filePagerFragment.setArguments(bundle);
        // Auto-hide is already on when setTimerEnabled runs, so the call takes effect. It also
        // starts a hide timer immediately, and onResume later replaces that timer with a new one.
        filePagerFragment.configure(true, true);
        filePagerFragment.setTimerEnabled(true);
        return filePagerFragment;
    }

    static FileSelectionListener getListener(FilePagerFragment filePagerFragment) {
        return filePagerFragment.listener;
    }

    static LoopViewPager getPager(FilePagerFragment filePagerFragment) {
        return filePagerFragment.pager;
    }

    static FileItem getElementAt(FilePagerFragment filePagerFragment, int position) {
        return filePagerFragment.getElement(position);
    }

    static ArrayList getElementList(FilePagerFragment filePagerFragment) {
        return filePagerFragment.getElements();
    }

    /**
     * Does nothing without an activity, without an item at that position, or when the item's path
     * is empty. Otherwise it sends the item's path to FilesDownloadService with the high-priority
     * action.
     */
    static void startHighPriorityDownload(FilePagerFragment filePagerFragment, int position) {
        FileItem element;
        Activity activity = filePagerFragment.getActivity();
        if (activity != null && (element = filePagerFragment.getElement(position)) != null && !TextUtils.isEmpty(element.getPath())) {
            String path = element.getPath();
            String authHost = RestClient.authHost;
            Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
            intent.setAction("action_set_high_priority");
            intent.putExtra("extra_path", path);
            activity.startService(intent);
        }
    }

    /**
     * Linear scan with equals for each given item, so the cost is proportional to the product of
     * the two sizes. An empty argument returns true. With a non-empty argument, the arguments must
     * hold the list.
     */
    public final boolean containsAllElements(ArrayList usersOnly) {
        ArrayList arrayList = getElements();
        Iterator it = usersOnly.iterator();
        while (it.hasNext()) {
            FileItem element = (FileItem) it.next();
            boolean found = false;
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                FileItem element2 = (FileItem) it2.next();
                if (element2.equals(element)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one item is downloadable; an empty list gives false.
     */
    public final boolean hasDownloadableElement() {
        Iterator it = getElements().iterator();
        while (it.hasNext()) {
            if (((FileItem) it.next()).isDownloadable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the pager holds at most one page, in which case nothing is removed.
     * It returns false after a removal and also before the view exists.
     */
    public final boolean removeCurrentElement() {
        LoopViewPager loopViewPager = this.pager;
        if (!(loopViewPager == null || this.adapter == null)) {
            int currentItem = loopViewPager.getCurrentItem();
            int count = this.adapter.getCount();
            if (count > 1) {
                // The adapter is detached before the list shrinks and a new adapter is attached,
                // so every page is rebuilt from the shortened list. Restoring the same index shows
                // the item that followed the removed one: removing index 1 of [a, b, c] leaves c
                // at index 1.
                this.pager.setAdapter(null);
                getElements().remove(currentItem);
                PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, getChildFragmentManager());
                this.adapter = adapter;
                this.pager.setAdapter(adapter);
                this.pager.setCurrentItem(currentItem);
                // Swiping is turned off once only one item remains.
                this.pager.setInterceptTouch(getElements().size() <= 1 ? false : true);
                this.adapter.notifyDataSetChanged();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The current page counts as an image by its file name; before the pager exists the start
     * position from the arguments is used.
     */
    public final boolean isImageShown() {
        int position = this.pager == null ? getArguments().getInt("argument_current_element") : this.pager.getCurrentItem();
        FileItem element = getElement(position);
        return element != null && ImagePreviewFragment.isImageFile(element.getName());
    }

    /**
     * Gets or creates the fragment at adapter position currentItem + 1 and calls toggleOffline on
     * it. The visible page does not change, and nothing happens before the pager exists.
     */
    public final void playNextPage() {
        PreviewPagerAdapter previewPagerAdapter = this.adapter;
        if (previewPagerAdapter != null) {
            FilePagerFragment filePagerFragment = previewPagerAdapter.fragment;
            FileViewFragment fileViewFragment = null;
            if (getPager(filePagerFragment) != null) {
                int currentItem = getPager(filePagerFragment).getCurrentItem();
                if (getPager(filePagerFragment) != null) {
                    LoopViewPager pager = getPager(filePagerFragment);
                    int ignored = LoopViewPager.FIRST_POSITION;
                    fileViewFragment = (FileViewFragment) previewPagerAdapter.instantiateItem(pager, currentItem + 1);
                }
            }
            if (fileViewFragment != null) {
                fileViewFragment.toggleOffline();
            }
        }
    }

    public final void setCurrentPage(int position) {
        LoopViewPager loopViewPager = this.pager;
        if (loopViewPager != null) {
            loopViewPager.setCurrentItem(position);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the interface, listener stays null and selection
        // callbacks are skipped.
        if (activity instanceof FileSelectionListener) {
            this.listener = (FileSelectionListener) activity;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_file_pager, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDetach() {
        super.onDetach();
        FileSelectionListener fileSelectionListener = this.listener;
        // Sending null before the reference is dropped tells the listener that no file is selected
        // any more.
        if (fileSelectionListener != null) {
            fileSelectionListener.onFileSelected(null);
        }
        this.listener = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        int loadPosition = getArguments().getInt("argument_current_element");
        // The adapter must be set before setCurrentItem so the start position is valid.
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, getChildFragmentManager());
        this.adapter = adapter;
        this.pager = (LoopViewPager) view.findViewById(R.id.view_pager);
        this.pager.setAdapter(adapter);
        // Keeps one page on each side of the visible page alive.
        this.pager.setOffscreenPageLimit(1);
        this.pager.setCurrentItem(loadPosition);
        // The page listener is attached after the start position is set, so the first page is
        // reported directly below rather than through onPageSelected.
        this.pager.setOnPageChangeListener(new PagePreviewListener(this));
        this.pager.setInterceptTouch(getElements().size() <= 1 ? false : true);
        // Starts the auto-hide countdown for the bar.
        setHiddenByUser(true);
        FileItem element = getElement(loadPosition);
        FileSelectionListener selectionListener = this.listener;
        if (selectionListener != null && element != null) {
            selectionListener.onFileSelected(element);
        }
    }
}

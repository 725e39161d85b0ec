/*
 * Builds a FileViewFragment for each page of the looping pager from the FilePagerFragment's
 * element list; the page count equals the list size. getItem maps the pager position to a list
 * index. It marks the page as a priority load when that index is the one currently shown, or the
 * start position before the pager exists.
 */
package app.results;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.evvotec.sync.ui.widgets.photoview.LoopViewPager;

import app.feed.FileViewFragment;

import app.files.FileItem;

final class PreviewPagerAdapter extends FragmentStatePagerAdapter {
    final FilePagerFragment fragment;

    public PreviewPagerAdapter(FilePagerFragment filePagerFragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = filePagerFragment;
    }

    @Override
    public final int getCount() {
        return FilePagerFragment.getElementList(this.fragment).size();
    }

    @Override // androidx.fragment.app.c2_2
    public final Fragment getItem(int position) {
        int currentPos;
        FilePagerFragment filePagerFragment = this.fragment;
        if (FilePagerFragment.getPager(filePagerFragment) == null) {
            currentPos = filePagerFragment.getArguments().getInt("argument_current_element");
        } else {
            currentPos = FilePagerFragment.getPager(filePagerFragment).getCurrentItem();
        }
        int count = getCount();
        int ignored = LoopViewPager.FIRST_POSITION;
        // the looping pager has one extra page in front, so shift back by one
        int realPosition = position - 1;
        // Worked example with 5 items: position 0 gives -1 and index 4; position 3 gives index 2;
        // position 6 gives 5 % 5 = 0. The list must not be empty, because % by a count of 0
        // throws.
        boolean isPriorityLoad = (realPosition < 0 ? count + realPosition : realPosition % count) == currentPos;
        int count2 = getCount();
        // Same index mapping as above, using a fresh count.
        FileItem element = FilePagerFragment.getElementAt(filePagerFragment, realPosition < 0 ? realPosition + count2 : realPosition % count2);
        FileViewFragment fileViewFragment = new FileViewFragment();
        Bundle arguments = fileViewFragment.getArguments();
        // A blank FileItem stands in when the index finds no item, so the argument is always set.
        arguments.putSerializable("arg_file_element", element == null ? new FileItem(null, null, null, 0L, false) : element);
        arguments.putBoolean("arg_is_priority_load", isPriorityLoad);
        arguments.putBoolean("arg_initial_fragment", false);
        arguments.putBoolean("arg_can_hide_actionbar", true);
        fileViewFragment.setArguments(arguments);
        // The pager fragment becomes each page's preview listener.
        fileViewFragment.setPreviewListener(filePagerFragment);
        fileViewFragment.hideActionBar();
        return fileViewFragment;
    }
}

/*
 * A PagerAdapter that pads a delegate with one extra page at each end so a ViewPager can loop.
 * Padded position 0 stands for the last real page, and padded position count+1 stands for the
 * first. Most calls are passed straight to the delegate. When boundary caching is on, pages at
 * padded positions 1 and realCount are kept in a SparseArray on destroy and returned on the next
 * instantiate at the same position, instead of being rebuilt by the delegate.
 */
package net.evvotec.sync.ui.widgets.photoview;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public final class LoopPagerAdapter extends PagerAdapter {
    private boolean boundaryCaching;
    private final PagerAdapter delegate;
    /**
     * Keyed by padded position. An entry exists only between a cached destroyItem and the matching
     * instantiateItem.
     */
    private SparseArray detachedPages;

    LoopPagerAdapter(FragmentStatePagerAdapter adapter) {
        this.delegate = adapter;
        this.detachedPages = new SparseArray();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        int realPosition;
        // Equals getRealCount(), the padded position of the last real page. With 3 real pages,
        // positions 1 and 3 are the cached boundaries.
        int lastPosition = getRealCount() + 1 - 1;
        PagerAdapter pagerAdapter = this.delegate;
        // For a FragmentStatePagerAdapter delegate, the padded position is passed through
        // unmapped. Other delegates get the real position.
        if (pagerAdapter instanceof FragmentStatePagerAdapter) {
            realPosition = position;
        } else {
            realPosition = toRealPosition(position);
        }
        // Keep boundary pages around instead of handing them back to the delegate
        if (this.boundaryCaching && (position == 1 || position == lastPosition)) {
            this.detachedPages.put(position, new DetachedPage(object));
        } else {
            pagerAdapter.destroyItem(viewGroup, realPosition, object);
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void finishUpdate(ViewGroup viewGroup) {
        this.delegate.finishUpdate(viewGroup);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        PagerAdapter pagerAdapter = this.delegate;
        if (pagerAdapter == null) {
            return 0;
        }
        // Two padding pages are added. A delegate with 3 items gives 5 positions, 0 to 4.
        return pagerAdapter.getCount() + 2;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        int realPosition;
        PagerAdapter pagerAdapter = this.delegate;
        if (pagerAdapter instanceof FragmentStatePagerAdapter) {
            realPosition = position;
        } else {
            realPosition = toRealPosition(position);
        }
        if (this.boundaryCaching) {
            DetachedPage detachedPage = (DetachedPage) this.detachedPages.get(position);
            if (detachedPage != null) {
                // The entry is removed so a later destroy at this position can store a fresh page.
                this.detachedPages.remove(position);
                return detachedPage.page;
            }
        }
        return pagerAdapter.instantiateItem(viewGroup, realPosition);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        return this.delegate.isViewFromObject(view, object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        this.delegate.restoreState(parcelable, classLoader);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Parcelable saveState() {
        return this.delegate.saveState();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
        // The position passed here is the padded one and is not mapped.
        this.delegate.setPrimaryItem(viewGroup, position, object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void startUpdate(ViewGroup viewGroup) {
        this.delegate.startUpdate(viewGroup);
    }

    public final PagerAdapter getDelegate() {
        return this.delegate;
    }

    public final int getRealCount() {
        PagerAdapter pagerAdapter = this.delegate;
        if (pagerAdapter == null) {
            // With no delegate the real count is 0, so toRealPosition returns 0 for any input.
            return 0;
        }
        return pagerAdapter.getCount();
    }

    final void setBoundaryCaching(boolean enabled) {
        this.boundaryCaching = enabled;
    }

    // Maps a padded loop position back into the delegate's range
    final int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        int realPosition = (position - 1) % realCount;
        // Java's % keeps the sign of the dividend, so padded 0 gives -1 and is shifted up. Example
        // with 3 real pages: 0→2, 1→0, 3→2, 4→0.
        return realPosition < 0 ? realPosition + realCount : realPosition;
    }
}

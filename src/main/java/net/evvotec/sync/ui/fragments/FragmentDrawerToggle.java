/*
 * Adapts the shared DrawerToggle to DrawerContentFragment. It turns slide, open, close and sync
 * events into calls to the fragment's static updateDrawerPosition and to the activity's
 * UploadProgressCallback. The last slide offset it saw is kept, so each event can be compared with
 * the previous one. The same class serves a DrawerLayout or a SlidingPaneExtended, depending on
 * which constructor the fragment used.
 */
package net.evvotec.sync.ui.fragments;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import drawer.DrawerToggle;

import net.evvotec.sync.ui.widgets.actionbar.SlidingPaneExtended;

final class FragmentDrawerToggle extends DrawerToggle {
    final DrawerContentFragment fragment;
    /**
     * Offset from the previous onDrawerSlide. It starts at 0 and is updated only in onDrawerSlide.
     */
    private float lastOffset;

    FragmentDrawerToggle(DrawerContentFragment fragment, AppCompatActivity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.fragment = fragment;
    }

    FragmentDrawerToggle(DrawerContentFragment fragment, AppCompatActivity fragmentActivity, SlidingPaneExtended slidingPane) {
        super(fragmentActivity, slidingPane);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // onDrawerOpening fires on any increase in offset. The flag passed on is true when the
        // offset decreased: going from 0.6 to 0.4 gives 0.6 - 0.4 = 0.2 > 0, so it is true.
        if (slideOffset > this.lastOffset) {
            this.onDrawerOpening();
        }
        boolean opening = this.lastOffset - slideOffset > 0.0f;
        DrawerContentFragment.updateDrawerPosition(this.fragment, slideOffset, opening);
        this.lastOffset = slideOffset;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        int slideOffset = DrawerContentFragment.DEFAULT_POSITION;
        boolean opening = this.lastOffset - 1.0f > 0.0f;
        DrawerContentFragment.updateDrawerPosition(this.fragment, 1.0f, opening);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        int slideOffset = DrawerContentFragment.DEFAULT_POSITION;
        if (DrawerContentFragment.getCallback(this.fragment) != null) {
            DrawerContentFragment.getCallback(this.fragment).onStart2();
        }
        // If the last slide offset was above 0, the flag is true. That makes the offset-0 branch
        // of updateDrawerPosition resize the list to the parent height plus the header height.
        DrawerContentFragment.updateDrawerPosition(this.fragment, 0.0f, this.lastOffset - 0.0f > 0.0f);
    }

    @Override
    public void syncState() {
        super.syncState();
        // Tablets always show the drawer open; on phones it stays as the user left it.
        if (DrawerContentFragment.isTablet(this.fragment)) {
            this.openDrawer();
        }
        // The fragment gets 1 or 0 to match the current state, with the same flag rule used for
        // slide events.
        float offset = this.isDrawerOpen() ? 1.0f : 0.0f;
        DrawerContentFragment.updateDrawerPosition(this.fragment, offset, this.lastOffset - offset > 0.0f);
    }

    @Override
    public void onTransitionComplete() {
        if (DrawerContentFragment.getCallback(this.fragment) != null) {
            DrawerContentFragment.getCallback(this.fragment).onComplete();
        }
    }
}

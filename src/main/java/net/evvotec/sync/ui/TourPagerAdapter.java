/*
 * Supplies the login tour pages: one TourFragment per layout id in the array, followed by a final
 * page taken from the login activity's start fragment.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.feed.TourFragment;

final class TourPagerAdapter extends FragmentStatePagerAdapter {
    final LoginActivity activity;
    private final int[] tourLayouts;

    TourPagerAdapter(LoginActivity activity, FragmentManager fragmentManager, int[] tourLayouts) {
        super(fragmentManager);
        this.activity = activity;
        this.tourLayouts = tourLayouts;
    }

    @Override
    public int getCount() {
        // One extra slot holds the start fragment; e.g. three layouts give a count of 4, with the
        // start fragment at position 3.
        return tourLayouts.length + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == getCount() - 1) {
            // Only the last position returns the start fragment; the other positions index the
            // layout array directly.
            return LoginActivity.startFragmentOf(activity);
        } else {
            Bundle arguments = new Bundle();
            // The layout id reaches the new fragment through its arguments under
            // argument_tour_layout.
            arguments.putInt("argument_tour_layout", tourLayouts[position]);
            Fragment fragment = new TourFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}

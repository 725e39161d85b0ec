package net.evvotec.sync.ui;

import android.os.Bundle;

import androidx.fragment.app.c2_2;
import androidx.fragment.app.l0_2;
import androidx.fragment.app.t1_2;

import app.feed.TourFragment;

/**
 * Serves one tour fragment for each layout, then the start fragment as the last page.
 */
final class TourPagerAdapter extends c2_2 {
    final LoginActivity activity;
    private final int[] tourLayouts;

    TourPagerAdapter(LoginActivity activity, t1_2 fragmentManager, int[] tourLayouts) {
        super(fragmentManager);
        this.activity = activity;
        this.tourLayouts = tourLayouts;
    }

    @Override
    public int c() {
        // The extra page is the start fragment. An empty layout array still yields one page.
        return tourLayouts.length + 1;
    }

    @Override
    public l0_2 o(int position) {
        // The final position never indexes tourLayouts, which has one entry fewer than the page
        // count.
        if (position == c() - 1) {
            return LoginActivity.getStartFragment(activity);
        } else {
            Bundle arguments = new Bundle();
            arguments.putInt("argument_tour_layout", tourLayouts[position]);
            l0_2 fragment = new TourFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}

package net.evvotec.sip.ui.widgets;

import android.widget.TextView;

import com.google.android.material.tabs.i_2;

import tabevents.TabEventListener;

public final class TabSelectionListener implements TabEventListener {
	final TabLayout tabLayout;

	TabSelectionListener(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	@Override
	public final void onTabReselected() {

	}

	@Override
	public final void onTabUnselected(i_2 tab) {
		TextView textView = TabLayout.findTabTextView(tabLayout, tab);
		// Does nothing when no appearance was configured or the tab has no TextView child.
		if ((TabLayout.getUnselectedTextAppearance(tabLayout) != 0) && (textView != null)) {
			textView.setTextAppearance(TabLayout.getUnselectedTextAppearance(tabLayout));
		}
	}


	@Override
	public final void onTabSelected(i_2 tab) {
		TextView textView = TabLayout.findTabTextView(tabLayout, tab);
		if ((TabLayout.getSelectedTextAppearance(tabLayout) != 0) && (textView != null)) {
			textView.setTextAppearance(TabLayout.getSelectedTextAppearance(tabLayout));
		}
	}
}

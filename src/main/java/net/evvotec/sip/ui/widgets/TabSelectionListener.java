/*
 * Restyles a tab's label when the tab is selected or unselected, using the appearances stored in
 * the owning TabLayout and the TextView found by findTabTextView.
 */
package net.evvotec.sip.ui.widgets;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout.Tab;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;

public final class TabSelectionListener implements OnTabSelectedListener {
	final TabLayout tabLayout;

	TabSelectionListener(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	/**
	 * Reselecting a tab leaves its label as it is.
	 */
	@Override
	public final void onTabReselected(Tab tab) {

	}

	@Override
	public final void onTabUnselected(Tab tab) {
		TextView textView = TabLayout.findTabTextView(tabLayout, tab);
		// Nothing changes when no unselected appearance was configured or the tab has no TextView
		// child.
		if ((TabLayout.getUnselectedTextAppearance(tabLayout) != 0) && (textView != null)) {
			textView.setTextAppearance(TabLayout.getUnselectedTextAppearance(tabLayout));
		}
	}


	@Override
	public final void onTabSelected(Tab tab) {
		TextView textView = TabLayout.findTabTextView(tabLayout, tab);
		// The selected appearance is applied under the same guard.
		if ((TabLayout.getSelectedTextAppearance(tabLayout) != 0) && (textView != null)) {
			textView.setTextAppearance(TabLayout.getSelectedTextAppearance(tabLayout));
		}
	}
}

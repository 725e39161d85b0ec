/*
 * Material tab layout that swaps a tab label's text appearance on selection. The constructor reads
 * a selected and an unselected appearance resource from the attributes and registers a
 * TabSelectionListener, which reads them back through the static getters and finds the label with
 * findTabTextView.
 */
package net.evvotec.sip.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout.Tab;

import res.Styleables;

public final class TabLayout extends com.google.android.material.tabs.TabLayout {

	private int selectedTextAppearance;
	private int unselectedTextAppearance;

	public TabLayout(Context context, AttributeSet attributeSet) {
		// Passes the material tabStyle attribute as the default style for the three-argument
		// constructor.
		this(context, attributeSet, com.google.android.material.R.attr.tabStyle);
	}

	public TabLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleables.TAB_LAYOUT);
			// Indices 22 and 24 of Styleables.TAB_LAYOUT; a missing value stays 0, which the
			// listener treats as not set.
			selectedTextAppearance = typedArray.getResourceId(22, 0);
			unselectedTextAppearance = typedArray.getResourceId(24, 0);
			typedArray.recycle();
		}
		// Registered once per instance in the constructor, so every later selection change
		// restyles the labels.
		addOnTabSelectedListener(new TabSelectionListener(this));
	}

	public static final int getUnselectedTextAppearance(TabLayout tabLayout) {
		return tabLayout.unselectedTextAppearance;
	}

	public static final int getSelectedTextAppearance(TabLayout tabLayout) {
		return tabLayout.selectedTextAppearance;
	}

	// Returns the first TextView child of the tab's view, or null if there is none
	public static final TextView findTabTextView(TabLayout tabLayout, Tab tab) {
		ViewGroup tabView;
		int childCount;
		// A null tab or null tab view yields a child count of 0, so the loop is skipped and null
		// is returned.
		if (tab != null && (tabView = tab.view) != null) {
			childCount = tabView.getChildCount();
		} else {
			childCount = 0;
		}
		for (int i = 0; i < childCount; i++) {
			View child = null;
			if (tab != null) {
				ViewGroup currentTabView = tab.view;
				if (currentTabView != null) {
					child = currentTabView.getChildAt(i);
				}
			}
			if (child instanceof TextView) {
				return (TextView) child;
			}
		}
		return null;
	}
}

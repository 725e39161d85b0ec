/*
 * Hosts a tabbed view pager with the server and device search pages, and owns the action mode
 * shown while contacts are selected. Child pages call updateActionMode on every selection change;
 * it counts the selections across both pages and then starts, retitles or finishes the mode. The
 * hosting activity must implement ContactsSelectionCallback. It receives the confirmed selection
 * through ActionModeCallback and pushes server result pages in through applyPageData.
 */
package contacts.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import results.TaskResult;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.ToolbarContainer;

import activities.ActionModeHost;

public class ContactsSelectorPagerFragment extends Fragment implements ActionModeUpdater {

	private TabLayout tabLayout;

	ViewPager viewPager;

	@Nullable
	ContactsSelectionCallback selectionCallback;

	/**
	 * Created once per fragment and reused for every action mode it starts.
	 */
	private final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	/**
	 * Non-null while a mode is showing. It is cleared here and in
	 * ActionModeCallback.onDestroyActionMode.
	 */
	ActionMode actionMode;

	ContactsPagerAdapter pagerAdapter;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ContactsSelectionCallback) {
			selectionCallback = (ContactsSelectionCallback) context;
		} else {
			throw new ClassCastException("Activity must implement ContactsSelectorPagerFragment.ICallback");
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the framework call onPrepareOptionsMenu, which sets the activity title.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts_selector_pager, container, false);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		selectionCallback = null;
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The cast is unchecked, so the host activity must implement ActionModeHost.
		ActionModeHost actionModeHost = (ActionModeHost) getActivity();
		if (actionModeHost != null) {
			actionModeHost.setTitleRes(R.string.share_address_book, false);
		}
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager = view.findViewById(R.id.view_pager);
		tabLayout = view.findViewById(R.id.tab_layout);
		// The child fragment manager makes the pages children of this fragment, which is how
		// BaseContactsSearchFragment.onAttach finds it as its parent.
		pagerAdapter = new ContactsPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both pages alive, so selections and results on the hidden tab are
		// kept.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public final void updateActionMode() {
		int selectedCount;
		if (pagerAdapter == null) {
			selectedCount = 0;
		} else {
			selectedCount = pagerAdapter.getSelectedContacts().size();
		}

		if (selectedCount > 0) {
			// A mode is started only if none is active. If toolbar_container is not found,
			// actionMode stays null and no title is set.
			if (actionMode == null) {
				Activity activity = getActivity();
				ActionMode.Callback callback = actionModeCallback;
				actionMode = null;
				if (activity != null) {
					ToolbarContainer toolbarContainer = activity.findViewById(R.id.toolbar_container);
					if (toolbarContainer != null) {
						actionMode = toolbarContainer.startToolbarActionMode(callback);
					}
				}
			}
			if (actionMode != null) {
				// The title shows the count; for example, 3 selections fill the count_selected
				// string with "3".
				actionMode.setTitle(getString(R.string.count_selected, String.valueOf(selectedCount)));
				actionMode.invalidate();
			}
		} else {
			if (actionMode != null) {
				// Zero selections finish the mode; the finish triggers onDestroyActionMode, which
				// clears every page's selection.
				actionMode.finish();
				actionMode = null;
			}
		}
	}

	public final void applyPageData(TaskResult result) {
		ContactsPagerAdapter pagerAdapter = this.pagerAdapter;
		if (pagerAdapter != null) {
			// Results always go to page 0. The cast relies on getItem placing
			// ServerContactsSearchFragment at position 0.
			ServerContactsSearchFragment fragment = (ServerContactsSearchFragment) ContactsPagerAdapter.getFirstFragment(
					pagerAdapter);
			if (fragment != null) {
				fragment.handlePage(result);
			}
		}
	}
}

/*
 * Shared base for the two contact search pages. It inflates a list, a search field and a clear
 * button, and forwards each text change to the subclass's onSearchTextChanged. The subclass
 * supplies the adapter through createPresenter, which is called from onViewCreated, so the adapter
 * exists before onStart registers the empty-view observer and repeats the current search.
 * Selection changes are reported upward to the parent fragment, which must implement
 * ActionModeUpdater. The parent pager reaches each page's adapter through reload and
 * getSelectedContacts.
 */
package contacts.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.lists.SearchHandler;
import app.ui.lists.ShareListAdapter;

import java.util.ArrayList;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.ExtendedRecycleView;

import listeners.LoadMoreListener;

public abstract class BaseContactsSearchFragment extends Fragment implements TextWatcher,
		SearchHandler, LoadMoreListener {

	/**
	 * Parent fragment, set in onAttach and cleared in onDetach.
	 */
	private ActionModeUpdater callback;

	/**
	 * Package-visible so that EmptyViewObserver can read the item count.
	 */
	ShareListAdapter presenter;

	/**
	 * A single observer per fragment. It is registered in onStart and removed in onStop, so the
	 * empty view is only updated while the fragment is started.
	 */
	private final RecyclerView.AdapterDataObserver emptyObserver = new EmptyViewObserver(this);

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The stored text is reused by onStart to repeat the search, and subclasses read it
		// through getSearchString.
		searchString = s.toString();
		onSearchTextChanged(searchString);
		if (clearButton != null) {
			// The clear button is hidden for empty text, for example after ClearSearchListener
			// sets the text to "".
			clearButton.setVisibility(TextUtils.isEmpty(searchString) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Stays null until the user types, so the first onStart passes null to onSearchTextChanged.
	 */
	@Nullable
	private String searchString;

	@Nullable
	private ExtendedRecycleView recyclerView;

	@Nullable
	EditText searchEdit;

	@Nullable
	private View clearButton;

	@Nullable
	TextView emptyView;

	protected abstract void onSearchTextChanged(String newText);

	protected abstract ShareListAdapter createPresenter();

	protected final ShareListAdapter getPresenter() {
		return presenter;
	}

	@Override
	public void onDataLoaded() {
	
	}

	protected final String getSearchString() {
		return searchString;
	}

	/**
	 * Invokes calls back into enclosing fragment to give it an opportunity to update state.
	 * May trigger an action mode start, end or alter its state depending on the underlying selection changes.
	 */
	public final void onSelectionChanged() {
		if (callback != null) {
			callback.updateActionMode();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment parent = getParentFragment();
		// Attaching under any parent that is not an ActionModeUpdater fails at once with
		// ClassCastException.
		if (parent instanceof ActionModeUpdater) {
			callback = (ActionModeUpdater) parent;
		} else {
			throw new ClassCastException("parent fragment must implement BaseContactsSearchFragment.ICallback");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts_search, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, onSelectionChanged does nothing.
		callback = null;
	}

	@Override
	public final void onStart() {
		super.onStart();
		presenter.registerAdapterDataObserver(emptyObserver);
		// Repeats the search for the stored text each time the fragment starts, so results are
		// refreshed when the page returns.
		onSearchTextChanged(searchString);
	}

	@Override
	public final void onStop() {
		super.onStop();
		presenter.unregisterAdapterDataObserver(emptyObserver);
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, before onStart uses it; in the subclasses createPresenter
		// reads the fragment arguments.
		presenter = createPresenter();
		emptyView = view.findViewById(R.id.empty_view);
		recyclerView = view.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		recyclerView.setAdapter(presenter);
		recyclerView.setLoadMoreListener(this);
		searchEdit = view.findViewById(R.id.search_edit_text);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(new KeyboardHideListener());
		clearButton = view.findViewById(R.id.clear_search);
		// Starts hidden because the search text is empty when the view is created.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new ClearSearchListener(this));
	}

	/**
	 * To be called from derived classes to show empty state string.
	 */
	protected final void showEmptyState() {
		if (emptyView != null) {
			emptyView.setText(R.string.empty_contacts_search);
		}
	}

	/**
	 * Asks the presenter to clear its state.
	 */
	public final void reload() {
		// presenter is null before onViewCreated, and then this call does nothing.
		if (presenter != null) {
			presenter.clear();
		}
	}

	public final ArrayList getSelectedContacts() {
		ArrayList arrayList;

		ShareListAdapter presenter = this.presenter;
		// Returns an empty list rather than null when no adapter exists yet, so
		// ContactsPagerAdapter can call addAll directly.
		if (presenter != null) arrayList = presenter.getSelected();
		else arrayList = new ArrayList<>();

		return arrayList;
	}
}

/*
 * Server contacts page that loads results one page at a time through the activity's UsersCallback.
 * A text change resets to page 0 and requests page 1. Each result arrives through handlePage,
 * which accepts only the page after the last one accepted and only for the current text, then
 * either replaces or extends the adapter's items. While hasMore holds, onDataLoaded requests the
 * next page.
 */
package contacts.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.lists.ListShareAdapter;
import app.ui.lists.ShareListAdapter;

import sharing.PermissionLevel;
import results.ContactsResult;
import results.TaskResult;

public class ServerContactsSearchFragment extends BaseContactsSearchFragment {

	public static final int DEFAULT_PAGE = 0;

	/**
	 * Last accepted page number; 0 means none has been accepted yet, so the next request is always
	 * page + 1.
	 */
	private int page;

	@Nullable
	private UsersCallback callback2;

	/**
	 * Updated from each accepted result, and set to false after an error so no further pages are
	 * requested.
	 */
	private boolean hasMore = true;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof UsersCallback) {
			callback2 = (UsersCallback) context;
		} else {
			throw new ClassCastException("activity must implement ServerContactsSearchFragment.IUsersCallback");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		callback2 = null;
	}

	public static ServerContactsSearchFragment newInstance(PermissionLevel permissionLevel) {
		Bundle arg = new Bundle();

		arg.putSerializable("arg_current_permissions", permissionLevel);

		ServerContactsSearchFragment fragment = new ServerContactsSearchFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected final ShareListAdapter createPresenter() {
		PermissionLevel permissionLevel;

		Bundle args = getArguments();
		if (args != null) {
			permissionLevel = (PermissionLevel) getArguments().getSerializable("arg_current_permissions");
		} else {
			permissionLevel = PermissionLevel.PERMISSION_DISABLED;
		}

		// A null stored value also falls back to disabled.
		if (permissionLevel == null) permissionLevel = PermissionLevel.PERMISSION_DISABLED;

		return new ListShareAdapter(this, permissionLevel);
	}

	@Override
	protected final void onSearchTextChanged(String newText) {
		UsersCallback callback2 = this.callback2;
		if (callback2 != null) {
			page = ServerContactsSearchFragment.DEFAULT_PAGE;
			// Requests page 1, clears the items and shows loading until a result arrives.
			callback2.loadUsers(page + 1, newText);
			((ListShareAdapter) getPresenter()).setItems(null);
			hasMore = true;
			getPresenter().setLoading(true);
		}
	}

	@Override
	public final void onDataLoaded() {
		if (hasMore) {
			callback2.loadUsers(page + 1, getSearchString());
		} else {
			getPresenter().setLoading(false);
		}
	}

	public final void handlePage(TaskResult pageResult) {
		// Any nonzero code counts as a failure: the items are cleared, loading stops and no more
		// pages are requested.
		if (pageResult.getCode() != 0) {
			hasMore = false;
			ListShareAdapter presenter = (ListShareAdapter) getPresenter();
			presenter.setItems(null);
			presenter.setLoading(false);
		} else {
			showEmptyState();
			ContactsResult result = (ContactsResult) pageResult;
			// Stale results are dropped. For example, with page 2 accepted, only a page 3 result
			// for the same text is used; TextUtils.equals treats two nulls as equal.
			if (page == result.getPage() - 1 && TextUtils.equals(result.getQuery(), getSearchString())) {
				hasMore = result.hasMore();
				page = result.getPage();
				ListShareAdapter presenter = (ListShareAdapter) getPresenter();
				presenter.setLoading(hasMore);
				// offset is (page - 1) * pageSize. For example, page 3 with a size of 20 writes
				// from index 40, while page 1 gives 0 and replaces the whole list.
				int offset = (result.getPage() - 1) * result.getPageSize();
				if (offset == 0) {
					presenter.setItems(result.getItems());
				} else {
					presenter.updateItems(offset, result.getItems());
				}
			}
		}
	}
}

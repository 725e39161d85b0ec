/*
 * Device contacts page. Each text change asks the hosting activity for contacts permission; once
 * it is granted, PermissionResultHandler restarts a loader whose query is built here. The loader
 * reads email rows from the contacts provider, keeps values that look like an address and, for
 * non-empty text, keeps rows whose address or display name contains the text. The finished cursor
 * is swapped into the CursorShareAdapter. The hosting activity must implement PermissionRequester.
 */
package contacts.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.sync.db.SyncDatabaseHelper;
import app.ui.lists.CursorShareAdapter;
import app.ui.lists.ShareListAdapter;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionRequester;
import permission.PermissionType;

public class ContactsSearchFragment extends BaseContactsSearchFragment implements
		LoaderManager.LoaderCallbacks {

	/**
	 * A single loader id, so each restartLoader with it replaces the previous query.
	 */
	public static final int LOADER_ID = 0;

	private PermissionRequester permissionController;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof PermissionRequester) {
			permissionController = (PermissionRequester) context;
		} else {
			throw new ClassCastException("Activity must implement PermissionManager.PermissionControllingActivity");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		permissionController = null;
	}

	public static ContactsSearchFragment newInstance(ArrayList currentPermissions) {
		Bundle args = new Bundle();
		args.putSerializable("arg_current_permissions", currentPermissions);
		ContactsSearchFragment fragment = new ContactsSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	
	}

	@Override
	protected final ShareListAdapter createPresenter() {
		Object arg = getArguments().getSerializable("arg_current_permissions");
		// Passes the permission list given to newInstance straight to the adapter.
		return new CursorShareAdapter(this, (List) arg);
	}

	@Override
	protected final void onSearchTextChanged(String newText) {
		PermissionRequester permissionController = this.permissionController;
		// A new handler is made for each change and carries that change's text.
		// permissionController is only set between onAttach and onDetach, so the fragment must be
		// attached.
		permissionController.onPageSelected(PermissionType.Contacts, new PermissionResultHandler(this, newText));
	}

	@Override
	public final void onLoadFinished(Loader cursorLoader, Object data) {
		((CursorShareAdapter) getPresenter()).swapCursor((Cursor) data);
	}

	@Override
	public final Loader onCreateLoader(int i, Bundle bundle) {
		// The key matches the one set by PermissionResultHandler. A missing or empty string takes
		// the first branch, which has no text filter.
		String searchString = bundle.getString("arg_search_string");
		String selection;
		String[] selectionArgs;

		if (TextUtils.isEmpty(searchString)) {
			selection = "" +
					"(" +

					"data1 LIKE '%@%.%'" +
					") AND " +
					"mimetype == ?";

			selectionArgs = new String[] {
					"vnd.android.cursor.item/email_v2"
			};

		} else {
			selection = "" +
					"(" +
					"data1 LIKE '%@%.%'" +
					") AND " +
					"mimetype == ? AND " +
					"(" +
					"data1 LIKE ? OR " +
					"display_name LIKE ?" +
					")";

			// The text is wrapped in % on both ends and bound as arguments, so "ann" matches
			// "Joanna" in either the address or the name. A % or _ typed by the user still acts as
			// a wildcard.
			selectionArgs = new String[] {
					"vnd.android.cursor.item/email_v2",
					"%" +
							searchString +
							"%",
					"%" +
							searchString +
							"%",
			};
		}

		// Rows come back sorted by display name in ascending order, with the columns listed in
		// SyncDatabaseHelper.CONTACT_COLUMNS.
		return new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, SyncDatabaseHelper.CONTACT_COLUMNS, selection, selectionArgs, "display_name ASC");
	}
}

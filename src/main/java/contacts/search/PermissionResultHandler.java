/*
 * Continues one search request after the permission check. If permission is granted, it restarts
 * the owner's loader with the query as an argument; if it is denied, it shows a long toast.
 */
package contacts.search;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import net.serverdata.sharesync.ui.R;

import permission.PermissionCallback;

final class PermissionResultHandler implements PermissionCallback {

	final ContactsSearchFragment owner;

	final String query;

	PermissionResultHandler(ContactsSearchFragment owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public final void onPermissionGranted() {
		Bundle args = new Bundle();
		args.putString("arg_search_string", query);
		ContactsSearchFragment owner = this.owner;
		// Restarting under LOADER_ID replaces any earlier load, so the cursor delivered is the one
		// for the newest query.
		owner.getLoaderManager().restartLoader(ContactsSearchFragment.LOADER_ID, args, owner);
	}

	@Override
	public final void onPermissionDenied() {
		Context context = owner.getContext();
		// No toast is shown once the fragment no longer has a context.
		if (context != null) {
			Toast.makeText(context, R.string.permission_declined_contacts, Toast.LENGTH_LONG)
					.show();
		}
	}
}

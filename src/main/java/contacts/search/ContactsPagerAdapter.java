/*
 * Supplies the two pages of the contacts selector. Page 0 is a server search built with the
 * current user's permission level, and page 1 is a device contacts search given the whole
 * permission list; both values come from the owner's arguments. The helper methods fetch the live
 * page fragments through instantiateItem, so the owner can clear or collect selections across both
 * pages.
 */
package contacts.search;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import sharing.PermissionLevel;
import net.serverdata.sharesync.ui.R;
import storage.model.SharedUser;

public final class ContactsPagerAdapter extends FragmentPagerAdapter {

	final ContactsSelectorPagerFragment owner;

	ContactsPagerAdapter(ContactsSelectorPagerFragment owner, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.owner = owner;
	}

	static BaseContactsSearchFragment getFirstFragment(ContactsPagerAdapter adapter) {
		// Returns null while the owner's view pager is not yet set.
		return adapter.getFragment(0);
	}

	@Nullable
	@Override
	public final CharSequence getPageTitle(int position) {
		ContactsSelectorPagerFragment owner0 = owner;

		switch (position) {
			case 0:
				// Titles come from string resources and are upper-cased; any position other than 0
				// or 1 gets an empty title.
				return owner0.getString(R.string.tab_server_contacts).toUpperCase();
			case 1:
				return owner0.getString(R.string.tab_local_contacts).toUpperCase();
			default:
				return "";
		}
	}

	@Nullable
	private BaseContactsSearchFragment getFragment(int position) {
		ContactsSelectorPagerFragment owner = this.owner;

		if (owner.viewPager != null) {
			// For a FragmentPagerAdapter, instantiateItem returns the fragment already added for
			// that position if there is one, and otherwise creates it through getItem.
			return (BaseContactsSearchFragment) instantiateItem(owner.viewPager, position);
		} else {
			return null;
		}
	}

	@Override
	public final Fragment getItem(int position) {
		// Requires the owner to have been given arguments.
		ArrayList currentPermissions = (ArrayList) owner.getArguments().getSerializable("arg_current_permissions");
		// Used when the list is absent or no entry is the current user.
		PermissionLevel currentPermissionLevel = PermissionLevel.PERMISSION_DISABLED;

		if (currentPermissions != null) {
			for (int k = 0; k < currentPermissions.size(); ++k) {
				SharedUser currentUser = (SharedUser) currentPermissions.get(k);
				// The first entry marked as the current user wins; any later ones are ignored.
				if (currentUser.isCurrentUser()) {
					currentPermissionLevel = currentUser.getPermission();
					break;
				}
			}
		}

		switch (position) {
			case 0:
				return ServerContactsSearchFragment.newInstance(currentPermissionLevel);
			case 1:
				return ContactsSearchFragment.newInstance(currentPermissions);
			default:
				return null;
		}
	}

	@Override
	public final int getCount() {
		// Fixed at two, and the loops below, getItem and getPageTitle all assume positions 0 and
		// 1.
		return 2;
	}

	public final void clearSelections() {
		for (int i = 0; i < 2; ++i) {
			BaseContactsSearchFragment fragment = getFragment(i);
			if (fragment != null) {
				fragment.reload();
			}
		}
	}

	public final ArrayList getSelectedContacts() {
		// Page 0's selection comes before page 1's, and a contact selected on both pages appears
		// twice.
		ArrayList selectedContacts = new ArrayList<>();
		for (int i = 0; i < 2; ++i) {
			BaseContactsSearchFragment fragment = getFragment(i);
			if (fragment != null) {
				selectedContacts.addAll(fragment.getSelectedContacts());
			}
		}
		return selectedContacts;
	}
}

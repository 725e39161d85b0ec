/*
 * Shows share recipients in a RecyclerView and reports the chosen contacts and permission level to
 * the hosting activity. The host must implement both ShareCallbacks and PermissionRequester;
 * onAttach stores it in both roles and onDetach clears them. The adapter is created in
 * onViewCreated and then receives item, shared-item and permission updates. Most updates
 * invalidate the options menu, whose done item is enabled only while items exist and the adapter
 * is not read-only. Tapping done hands the items and the selected permission to the host.
 */
package app.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.sync.model.SyncItem;
import app.ui.lists.ShareCallbacks;
import app.ui.lists.ShareRecipientsAdapter;
import net.serverdata.sharesync.ui.R;
import permission.PermissionRequester;
import permission.PermissionType;
import sharing.PermissionLevel;
import storage.model.SharedUser;
import activities.ActionModeHost;

import java.util.ArrayList;

public class ShareFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    public static final int DEFAULT_SELECTION = 0;
    /**
     * Host activity as ShareCallbacks: set in onAttach and null after onDetach, so every use
     * checks it first.
     */
    private ShareCallbacks listener;
    private PermissionRequester permissionController;
    /**
     * Created only in onViewCreated and kept across view rebuilds; methods null-check it because
     * it is absent until the first view exists.
     */
    private ShareRecipientsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Replaces the adapter's items and invalidates the options menu, so onPrepareOptionsMenu
     * re-evaluates the done item.
     */
    public final void updateItems(ArrayList arrayList) {
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            shareItemsAdapter.setItems(arrayList);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    public final boolean hasItems() {
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        // True only when an adapter exists and holds at least one item.
        return shareItemsAdapter != null && shareItemsAdapter.getItems().size() > 0;
    }

    /**
     * Clears the list and refreshes the menu; with no items left, the done item turns disabled. A
     * folder-shared snackbar is shown if the view exists.
     */
    public final void showSharedMessage() {
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            shareItemsAdapter.clear();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
        Object[] objArr = new Object[0];
        View view = getView();
        if (view != null) {
            // A duration of 0 is Snackbar.LENGTH_LONG.
            Snackbar.make(view, view.getResources().getString(R.string.folder_shared, objArr), 0).show();
        }
    }

    public final void selectPermission(PermissionLevel perm) {
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            shareItemsAdapter.setPermission(perm);
        }
    }

    public final void showPermissionChanged(SharedUser user, PermissionLevel perm) {
        ShareRecipientsAdapter adapter = this.adapter;
        if (adapter != null) {
            user.setPermission(perm);
            adapter.notifyDataSetChanged();
        }
        if (user != null) {
            String name = user.getDisplayName();
            // Shows the display name, falling back to the identity when the name is empty.
            Object[] objArr = {TextUtils.isEmpty(name) ? user.getIdentity() : name};
            View view = getView();
            if (view != null) {
                Snackbar.make(view, view.getResources().getString(R.string.folder_permission_changed_for, objArr), 0).show();
            }
        }
    }

    /**
     * Sets the shared items and recolours the list: background_fragment when the adapter has rows,
     * drawer_bg when it has none. recyclerView is assigned in the same onViewCreated call that
     * creates the adapter, so it is set whenever this branch runs.
     */
    public final void setSharedItems(ArrayList arrayList) {
        ShareRecipientsAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setSharedItems(arrayList);
            RecyclerView recyclerView = this.recyclerView;
            recyclerView.setBackgroundColor(recyclerView.getResources().getColor(this.adapter.getItemCount() > 0 ? R.color.background_fragment : R.color.drawer_bg));
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required; a host missing either one fails at once with
        // ClassCastException.
        if (!(context instanceof ShareCallbacks) || !(context instanceof PermissionRequester)) {
            throw new ClassCastException("Activity must implement ShareFragmentAdapter.ICallback && PermissionManager.PermissionControllingActivity");
        }
        this.listener = (ShareCallbacks) context;
        this.permissionController = (PermissionRequester) context;
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            // Re-points an adapter kept from an earlier attach at the new host.
            shareItemsAdapter.setCallback((ShareCallbacks) context);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opts into options menu preparation, where the done item's state and icon are set.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_share, viewGroup, false);
    }

    public void onDetach() {
        super.onDetach();
        this.listener = null;
        this.permissionController = null;
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            // Clears the adapter's callback so it holds no reference to the detached activity.
            shareItemsAdapter.setCallback(null);
        }
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the done item is handled; any other item returns false. With both adapter and host
        // present, the current items and selected permission go to onContactsAdded, and true is
        // returned either way.
        if (menuItem.getItemId() != R.id.menu_item_done) {
            return false;
        }
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (!(shareItemsAdapter == null || this.listener == null)) {
            this.listener.onContactsAdded(shareItemsAdapter.getItems(), this.adapter.getSelectedPermission());
        }
        return true;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // An activity that does not implement ActionModeHost makes this cast throw
        // ClassCastException.
        ActionModeHost actionModeHost = (ActionModeHost) getActivity();
        if (actionModeHost != null) {
            actionModeHost.setTitleRes(R.string.share_actionbar_title, false);
            Menu inflateMenu = actionModeHost.inflateMenu(R.menu.share_menu, this, false);
            if (inflateMenu != null) {
                MenuItem findItem = inflateMenu.findItem(R.id.menu_item_done);
                ShareRecipientsAdapter shareItemsAdapter = this.adapter;
                // Enabled only when the adapter exists, holds at least one item and is not
                // read-only; for example, two items in a read-only adapter leaves it disabled.
                boolean enabled = (shareItemsAdapter == null || shareItemsAdapter.getItems().size() <= 0 || this.adapter.isReadOnly()) ? false : true;
                findItem.setEnabled(enabled);
                // The icon follows the enabled state: the white check mark when enabled, the gray
                // one otherwise.
                findItem.setIcon(findItem.isEnabled() ? R.drawable.ic_check_mark_top_white : R.drawable.ic_check_mark_top_gray);
            }
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ShareRecipientsAdapter shareItemsAdapter = this.adapter;
        if (shareItemsAdapter != null) {
            // Adapter state goes into the bundle; on re-creation onViewCreated passes that bundle
            // to a new adapter's constructor.
            shareItemsAdapter.saveState(bundle);
        }
    }

    public void onStart() {
        super.onStart();
        if (this.listener != null) {
            // Needs an arg_share_element argument holding a SyncItem; its key is sent to the host
            // on every start.
            this.listener.onEmailEntered(((SyncItem) getArguments().getSerializable("arg_share_element")).getKey());
        }
        PermissionRequester permissionRequester = this.permissionController;
        if (permissionRequester != null) {
            // Hands the Contacts permission type to the host's onPageSelected on every start, with
            // a callback that toasts on denial.
            permissionRequester.onPageSelected(PermissionType.Contacts, new ContactsPermissionCallback(this));
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (view != null) {
            // An existing adapter is reused so its items survive a view rebuild. A new one gets
            // the activity as callback, or null when there is no activity, plus the saved bundle.
            if (this.adapter == null) {
                ShareCallbacks shareCallback = null;
                if (getActivity() == null) {
                    shareCallback = null;
                } else {
                    shareCallback = (ShareCallbacks) getActivity();
                }
                this.adapter = new ShareRecipientsAdapter(shareCallback, bundle);
            }
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            this.recyclerView = recyclerView;
            view.getContext();
            // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            this.recyclerView.setAdapter(this.adapter);
            RecyclerView recyclerView2 = this.recyclerView;
            // Same colour rule as setSharedItems: background_fragment with rows, drawer_bg when
            // empty.
            recyclerView2.setBackgroundColor(recyclerView2.getResources().getColor(this.adapter.getItemCount() > 0 ? R.color.background_fragment : R.color.drawer_bg));
        }
    }
}

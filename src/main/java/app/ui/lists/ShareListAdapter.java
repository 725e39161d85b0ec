/*
 * RecyclerView base for choosing share recipients. Subclasses supply the rows through getItemAt
 * and getDataCount, and this class adds an optional trailing loading row and a selection list.
 * Rows whose contact already has a permission show it and cannot be tapped; the others get a
 * SelectionClickListener. Changes made through clear, select and remove are reported to the
 * SearchHandler, cast to ShareScreen.
 */
package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import java.util.ArrayList;

import account.AccountType;
import net.serverdata.sharesync.ui.R;
import permission.PermissionFormatter;
import sharing.PermissionLevel;
import share.ShareScreen;
import storage.model.SharedUser;

public abstract class ShareListAdapter extends Adapter {

    private final SearchHandler listener;
    /**
     * Holds the selected contacts, compared with equals. It survives data changes and shrinks only
     * through clear or remove.
     */
    private final ArrayList selected = new ArrayList();
    private boolean showProgress;
    private ProgressItem progressItem;

    public ShareListAdapter(SearchHandler listener) {
        this.listener = listener;
    }

    /**
     * Static lookup into the selection for other classes in this package.
     */
    static boolean isSelected(ShareListAdapter adapter, SharedUser item) {
        return adapter.selected.contains(item);
    }

    protected abstract SharedUser getItemAt(int index);

    public abstract int getDataCount();

    // -1: header (never present), 0: user row, -2: trailing progress row
    @Override
    public final int getItemViewType(int index) {
        if (index < 0) {
            return -1;
        }
        // With 3 data rows, positions 0 to 2 are user rows and position 3 is the progress row,
        // which exists only while loading.
        if (index < getDataCount()) {
            return 0;
        }
        return -2;
    }

    @Override
    public final int getItemCount() {
        // progressItem, not showProgress, decides whether the extra row exists; setLoading keeps
        // the two in step.
        return getDataCount()
                + (progressItem == null ? 0 : 1);
    }

    @Override
    public final ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        if (viewType != -2) {
            if (viewType == -1) {
                throw null;
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ShareUserViewHolder(this, inflater.inflate(R.layout.fragment_share_list_item, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_list_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Progress rows need no binding.
        if (type != -2) {
            if (type == -1) {
                throw null;
            }
            int p = position;
            SharedUser item = getItemAt(p);
            ShareUserViewHolder userHolder = (ShareUserViewHolder) holder;
            // A null item leaves the recycled row as it was last bound.
            if (item != null) {
                ShareUserViewHolder.getEmailView(userHolder).setText(item.getEmail());
                ShareUserViewHolder.getNameView(userHolder).setText(item.getDisplayName());

                int avatarType = AccountType.ordinal(item.getRole());
                switch (avatarType) {
                    case 0:
                        ShareUserViewHolder.getIconView(userHolder).setImageResource(R.drawable.ic_avatar_orange_selector);
                        break;
                    case 1:
                    case 2:
                        ShareUserViewHolder.getIconView(userHolder).setImageResource(R.drawable.ic_avatar_green_selector);
                        break;
                }
                userHolder.bind(p, selected.contains(item));
                // The click listener is set in both branches because rows are recycled: an
                // already-shared contact must drop a listener left over from a selectable one.
                if (item.getPermission() != PermissionLevel.PERMISSION_DISABLED) {
                    ShareUserViewHolder.getPermissionView(userHolder).setText(PermissionFormatter.format(item.getPermission()));
                    ShareUserViewHolder.getPermissionView(userHolder).setVisibility(View.VISIBLE);
                    ShareUserViewHolder.getPermissionView(userHolder).setEnabled(false);
                    ShareUserViewHolder.getIconView(userHolder).setImageResource(R.drawable.ic_avatar_grey);
                    holder.itemView.setOnClickListener(null);
                } else {
                    ShareUserViewHolder.getPermissionView(userHolder).setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new SelectionClickListener(this, item, userHolder));
                }
                ShareUserViewHolder.getDeleteButton(userHolder).setVisibility(View.GONE);
            }
        }
    }

    public final void setLoading(boolean show) {
        // Only a real change rebuilds the list, so repeated setLoading(true) calls still give one
        // progress row.
        if (showProgress != show) {
            showProgress = show;
            if (show) {
                progressItem = new ProgressItem();
                notifyDataSetChanged();
            } else {
                progressItem = null;
                notifyDataSetChanged();
            }
        }
    }

    public final void clear() {
        // An empty selection causes no refresh and no callback.
        if (selected.size() > 0) {
            selected.clear();
            notifyDataSetChanged();
            if (listener != null) {
                ((ShareScreen) listener).onSelectionChanged();
            }
        }
    }

    public final void select(SharedUser item) {
        // There is no duplicate check, so selecting twice stores two entries and remove then takes
        // out only one. Neither method refreshes the list itself.
        selected.add(item);
        if (listener != null) {
            ((ShareScreen) listener).onSelectionChanged();
        }
    }

    public final void remove(SharedUser item) {
        selected.remove(item);
        if (listener != null) {
            ((ShareScreen) listener).onSelectionChanged();
        }
    }

    public final ArrayList getSelected() {
        // Returns the live list, not a copy.
        return selected;
    }
}

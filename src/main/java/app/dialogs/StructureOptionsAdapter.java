/*
 * Builds the item menu for one sync item. It collects the ids to hide from the item's kind, its
 * share status and permissions and the dialog's "arg_can_modify" argument, then keeps the
 * remaining entries of the options array resource in resource order. Each bound row gets a click
 * listener that reports its option id.
 */
package app.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.serverdata.sharesync.ui.R;

import account.AccountType;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import sharing.PermissionLevel;

final class StructureOptionsAdapter extends RecyclerView.Adapter {
	final StructureOptionsDialog fragment;
	private final ArrayList options = new ArrayList<Object>();

	public StructureOptionsAdapter(StructureOptionsDialog structureOptionsDialog,
			Context context, SyncItem syncItem) {
		fragment = structureOptionsDialog;
		// Holds boxed Integer ids. contains compares them by value, so the int from getOptionId
		// matches, and duplicates added by several rules do no harm.
		ArrayList optionsToRemove = new ArrayList();
		if (syncItem.isFolder()) {
			// A folder without full control or owner permission loses both share entries, whatever
			// the status check below adds.
			if (!SyncItem.checkPermission(syncItem, PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_OWNER)) {
				optionsToRemove.add(R.id.file_menu_item_share);
				optionsToRemove.add(R.id.file_menu_item_share_2);
			}

			// Status ordinals 0, 1 and 2 each hide a different set of share entries, and any other
			// value hides none here. Example: a folder at ordinal 2 keeps only the first share
			// entry, and loses that one too without full control.
			switch (AccountType.ordinal(((FolderItem)syncItem).getStatus())) {
				case 2: {
					optionsToRemove.add(R.id.file_menu_item_share_2);
					optionsToRemove.add(R.id.file_menu_item_leave_share);
					optionsToRemove.add(R.id.file_menu_item_unshare);
				}
				break;

				case 1: {
					optionsToRemove.add(R.id.file_menu_item_share);
					optionsToRemove.add(R.id.file_menu_item_unshare);
				}
				break;

				case 0:	{
					optionsToRemove.add(R.id.file_menu_item_share);
					optionsToRemove.add(R.id.file_menu_item_leave_share);
				}
				break;
			}
		}
		else {
			// A file gets no share, leave or unshare entries.
			optionsToRemove.add(R.id.file_menu_item_share);
			optionsToRemove.add(R.id.file_menu_item_share_2);
			optionsToRemove.add(R.id.file_menu_item_leave_share);
			optionsToRemove.add(R.id.file_menu_item_unshare);
		}

		// Delete, get link, move and rename each need both the dialog-level flag and the matching
		// item permission.
		if (!canModify() || !syncItem.canWrite()) {
			optionsToRemove.add(R.id.file_menu_item_delete);
		}

		if (!canModify() || !syncItem.canFullControl()) {
			optionsToRemove.add(R.id.file_menu_item_get_link);
		}

		if (!canModify() || !syncItem.canModify()) {
			optionsToRemove.add(R.id.file_menu_item_move);
		}

		if (!canModify() || !syncItem.canWriteRemote()) {
			optionsToRemove.add(R.id.file_menu_item_rename);
		}

		// Each option takes three entries in the array: id, label and icon
		TypedArray structureOptions = context.getResources().obtainTypedArray(R.array.structure_options);
		// Integer division drops an incomplete trailing group, so ten entries give three options.
		for (int i = 0; i < structureOptions.length() / 3; i++) {
			StructureOption option = new StructureOption(structureOptions, i);
			if (!optionsToRemove.contains(StructureOption.getOptionId(option))) {
				options.add(option);
			}
		}
		// Labels were already copied into strings, so the options stay usable after the typed
		// array is released.
		structureOptions.recycle();
	}

	private boolean canModify(){
		// A missing flag reads as false, which hides delete, get link, move and rename.
		return fragment.getArguments().getBoolean("arg_can_modify");
	}

	@Override
	public final int getItemCount() {
		return options.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		StructureOption option = (StructureOption) options.get(i);
		StructureOptionViewHolder holder = (StructureOptionViewHolder) viewHolder;
		holder.title.setText(StructureOption.getLabel(option));
		holder.icon.setImageResource(StructureOption.getIconResId(option));
		// The divider shows only under the get-link row, and not when that row is the last one.
		holder.divider.setVisibility(
				i < getItemCount() - 1 && StructureOption.getOptionId(option) == R.id.file_menu_item_get_link ? View.VISIBLE : View.GONE);
		StructureOptionClickListener listener = new StructureOptionClickListener(this, option);
		holder.itemView.setOnClickListener(listener);
	}

	public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
		View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dialog_structure_options_item,
				recyclerView, false);

		return new StructureOptionViewHolder(view);
	}
}

/*
 * Sends a tapped menu row, with the item stored under "arg_element", to the dialog's listener, and
 * does nothing while that listener is null. It does not close the dialog itself.
 */
package app.dialogs;

import android.view.View;

import app.sync.model.SyncItem;

final class StructureOptionClickListener implements View.OnClickListener {
	final StructureOptionsAdapter adapter;
	final StructureOption option;

	StructureOptionClickListener(StructureOptionsAdapter optionsAdapter, StructureOption structureOption) {
		adapter = optionsAdapter;
		option = structureOption;
	}
	
	public final void onClick(View v) {
		if (adapter.fragment.getListener() != null) {
			adapter.fragment.getListener().
			onItemOptionSelected((SyncItem) adapter.fragment.getArguments().getSerializable("arg_element"),
					StructureOption.getOptionId(option));
		}
	}
}

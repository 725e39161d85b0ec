/*
 * Checkbox handler for one file row: it adds or removes the row's item in the fragment's selection
 * map by key, matching the box's new state, then updates the action mode.
 */
package net.evvotec.sync.ui.filepicker;

import android.view.View;

import app.sync.model.SyncItem;

final class FileCheckBoxClickListener implements View.OnClickListener {
    final FilePickerListAdapter adapter;
    final FileRowHolder holder;
    final SyncItem entry;

    FileCheckBoxClickListener(FilePickerListAdapter adapter, FileRowHolder holder, SyncItem entry) {
        this.adapter = adapter;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        // A CheckBox has already toggled when its click listener runs, so isChecked gives the
        // state the user just chose.
        if (holder.checkBox.isChecked()) {
            PickerListFragment.getSelectedItems(adapter.fragment).put(entry.getKey(), entry);
        } else {
            PickerListFragment.getSelectedItems(adapter.fragment).remove(entry.getKey());
        }
        PickerListFragment.updateSelectionUi(adapter.fragment);
    }
}

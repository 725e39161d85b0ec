/*
 * Builds the file picker's rows from SyncItem entries, reusing row views through a FileRowHolder
 * kept in each view's tag. Each checkbox mirrors whether the item's key is in the fragment's
 * selection map, and folder rows hide their info text and checkbox, so only files can be ticked.
 */
package net.evvotec.sync.ui.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.files.FileUtils;
import app.sync.model.SyncItem;

import java.util.ArrayList;
import java.util.List;

import net.serverdata.sharesync.ui.R;

final class FilePickerListAdapter extends ArrayAdapter {
    final PickerListFragment fragment;
    private final Context context;
    /**
     * Same list object the fragment passes in, so rows read its current entries by position.
     */
    private final List items;

    public FilePickerListAdapter(PickerListFragment fragment, FilePickerActivity activity, ArrayList entries) {
        super(activity, R.layout.structure_element_list_item, entries);
        this.fragment = fragment;
        this.context = activity;
        this.items = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        FileRowHolder holder;
        SyncItem item = (SyncItem) items.get(position);

        // A row is inflated only when no recycled view is offered; the holder caches its four
        // child views for later binds.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.file_picker_list_item, parent, false);
            holder = new FileRowHolder();
            holder.icon = rowView.findViewById(R.id.structure_element_icon);
            holder.nameView = rowView.findViewById(R.id.structure_element_name);
            holder.infoView = rowView.findViewById(R.id.structure_element_info);
            holder.checkBox = rowView.findViewById(R.id.picker_checkbox);
            rowView.setTag(holder);
        } else {
            holder = (FileRowHolder) rowView.getTag();
        }

        // Checked state is recomputed on each bind because a recycled row may still show another
        // item's state.
        holder.checkBox.setChecked(PickerListFragment.getSelectedItems(fragment).get(item.getKey()) != null);
        // A fresh listener each bind ties the checkbox to this position's item, not the one the
        // row showed before.
        holder.checkBox.setOnClickListener(new FileCheckBoxClickListener(this, holder, item));

        // All parts are made visible first, since a recycled folder row may have hidden its info
        // text and checkbox.
        holder.icon.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.infoView.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);

        holder.nameView.setText(item.getTitle());

        if (item.isFolder()) {
            holder.infoView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_local_folder));
        } else {
            holder.icon.setImageResource(FileUtils.getFileIconResource(item.getTitle(), false));
            holder.infoView.setText(item.getDescription());
        }

        return rowView;
    }
}

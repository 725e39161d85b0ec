/*
 * Builds the floating menu's rows: each MenuItemData becomes a FloatingActionButton with its icon,
 * an accessibility description chosen from its id, and a click listener that reports the item to
 * the owning MenuFloatingButton. Rows are recycled through a MenuItemViewHolder kept in each row's
 * tag.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.serverdata.sharesync.ui.R;

final class MenuAdapter extends BaseAdapter {
    final MenuFloatingButton button;
    private LayoutInflater inflater;
    /**
     * Held by reference, and every position passed to the adapter methods must index into this
     * array.
     */
    private MenuItemData[] items;

    public MenuAdapter(MenuFloatingButton button, MenuItemData[] menuItems, Context context) {
        this.button = button;
        this.items = menuItems;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int i) {
        return items[i];
    }

    public long getItemId(int i) {
        // Returns the item's own id rather than its position in the list.
        return (long) items[i].id;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuItemData menuItemData = items[i];
        MenuItemViewHolder viewHolder;
        // A new row is inflated without attaching it, because the list attaches it; a recycled row
        // reuses the holder saved in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.floating_menu_item_layout, viewGroup, false);
            viewHolder = new MenuItemViewHolder();
            viewHolder.icon = (FloatingActionButton) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemViewHolder) view.getTag();
        }
        viewHolder.icon.setIcon(menuItemData.iconResId);

        int menuItemId = menuItemData.id;

        // Any item other than upload and add-folder gets the empty description.
        int descriptionResId = R.string.content_description_empty;

        if (menuItemId == R.id.menu_item_upload) {
            descriptionResId = R.string.content_description_upload_file;
        } else if (menuItemId == R.id.menu_item_add_folder) {
            descriptionResId = R.string.content_description_add_folder;
        }

        viewHolder.icon.setContentDescription(view.getResources().getString(descriptionResId));

        // A new listener is set on every bind, so a recycled row reports the item it shows now
        // rather than the one it showed before.
        viewHolder.icon.setOnClickListener(new MenuItemClickListener(this, i, menuItemData));

        return view;
    }
}

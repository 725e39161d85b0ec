/*
 * ArrayAdapter base that keeps two kinds of selection: a list of checked items and one current
 * item. Subclasses define through matches how a list entry matches an outside value.
 * setSelectedItem uses that to store the list's own entry.
 */
package app.ui.lists;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.sync.model.SyncItem;
import renritro.ShareItem;

public abstract class SelectionArrayAdapter<T> extends ArrayAdapter<T> {

    private Object selectedItem;
    private ArrayList selectedItems;

    public SelectionArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.selectedItems = new ArrayList();
    }

    /**
     * Adds the item only if it is not already checked, so repeat calls keep one copy.
     */
    public final void selectItem(ShareItem item) {

        if (!this.isChecked(item)) {
            this.selectedItems.add(item);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Removes the item when it is checked and adds it otherwise; both steps compare with equals
     * through the list's contains and remove.
     */
    public final void toggleSelection(SyncItem item) {
        if (this.isChecked(item)) {
            this.selectedItems.remove(item);
        } else {
            this.selectedItems.add(item);
        }

        this.notifyDataSetChanged();
    }

    public final void clearSelection() {
        this.selectedItems.clear();
        this.notifyDataSetChanged();
    }

    public final boolean isChecked(Object item) {
        if (item == null) {
            return false;
        } else {
            return this.selectedItems.contains(item);
        }
    }

    public final boolean isCurrent(Object item) {
        if (item == null) {
            return false;
        } else {
            // The current item counts only while nothing is checked, so any checked item hides it.
            return this.getSelectedCount() <= 0
                    && this.selectedItem != null
                    && this.selectedItem.equals(item);
        }
    }

    public final Object getFirstSelected() {
        return this.getSelectedCount() > 0 ? this.selectedItems.get(0) : null;
    }

    public final void setSelectedItem(Object o) {
        if (o != null) {
            // Stores the first list entry that matches; if none matches, the old current item
            // stays.
            for (int i = 0; i < this.getCount(); ++i) {
                if (this.matches(this.getItem(i), o)) {
                    this.selectedItem = this.getItem(i);
                    break;
                }
            }
        } else {
            this.selectedItem = null;
        }

        this.notifyDataSetChanged();
    }

    public abstract boolean matches(T item, Object value);

    public final ArrayList getSelectedItems() {
        // Returns the live list, so changes made by the caller do not trigger
        // notifyDataSetChanged.
        return this.selectedItems;
    }

    public final int getSelectedCount() {
        return this.selectedItems.size();
    }
}

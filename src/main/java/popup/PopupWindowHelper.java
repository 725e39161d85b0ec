package popup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Drop-down choice lists of the settings screen.
 */
public final class PopupWindowHelper {

    private PopupWindowHelper() {
    }

    /**
     * Shows the adapter's rows in a popup under the anchor. A picked row goes to the listener and
     * closes the popup.
     */
    public static ListPopupWindow create(View anchor, ListAdapter adapter, final AdapterView.OnItemClickListener listener) {
        final ListPopupWindow popup = new ListPopupWindow(anchor.getContext());
        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);
        // Modal: the popup takes focus, so a touch outside closes it instead of reaching the
        // screen below.
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The listener runs while the popup is still showing; it is dismissed only afterwards.
            listener.onItemClick(parent, view, position, id);
            popup.dismiss();
        });
        popup.show();
        return popup;
    }
}

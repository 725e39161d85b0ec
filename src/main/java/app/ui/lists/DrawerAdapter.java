/*
 * Supplies navigation drawer rows from a list of DrawerItem and reuses inflated rows through a
 * DrawerItemHolder stored as the view tag. Each row shows an icon, a title, an optional spacer,
 * and a counter that is hidden when it is zero.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.serverdata.sharesync.ui.R;
import lists.DrawerItem;

public final class DrawerAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given, so later changes to it show up on the next refresh.
     */
    private final List items;
    private final LayoutInflater inflater;
    /**
     * Applied to the title and counter; it starts at 1 and nothing in this class changes it.
     */
    private float alpha;

    public DrawerAdapter(Context context, ArrayList list) {
        alpha = 1f;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = list;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (DrawerItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift if items are reordered.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        DrawerItem item = (DrawerItem) items.get(position);

        DrawerItemHolder holder;
        // A recycled view without a holder tag is inflated again; otherwise the tagged holder's
        // views are reused.
        if (view == null || view.getTag() == null) {
            holder = new DrawerItemHolder();
            view = inflater.inflate(R.layout.drawer_item, parent, false);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.spaceView = (View) view.findViewById(R.id.drawer_space);
            holder.counterView = (TextView) view.findViewById(R.id.counter);
            view.setTag(holder);
        } else {
            holder = (DrawerItemHolder) view.getTag();
        }

        holder.iconView.setImageResource(item.getIconResId());
        holder.titleView.setText(item.getTitle());
        holder.titleView.setAlpha(alpha);
        holder.spaceView.setVisibility(item.hasSpace() ? View.VISIBLE : View.GONE);

        int count = item.getCounter();
        // Zero hides the counter. Any other value, including a negative one, is shown as text; for
        // example, 5 shows "5".
        if (count == 0) {
            holder.counterView.setVisibility(View.GONE);
        } else {
            holder.counterView.setText(String.valueOf(count));
            holder.counterView.setVisibility(View.VISIBLE);
            holder.counterView.setAlpha(alpha);
        }
        return view;
    }
}

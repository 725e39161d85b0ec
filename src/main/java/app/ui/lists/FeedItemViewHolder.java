package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for views; the constructors set no fields, so callers fill them.
 */
final class FeedItemViewHolder {

    View headerView;
    View nameView;
    View iconView;
    ImageView permissionView;
    TextView titleView;
    TextView subtitleView;
    TextView countView;
    TextView footerView;
    View dividerView;
    View emailView;
    View deleteView;

    // the argument is ignored
    FeedItemViewHolder(int unused) {
        this();
    }

    private FeedItemViewHolder() {}
}

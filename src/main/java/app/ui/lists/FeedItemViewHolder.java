/*
 * Holder for the views of one feed row. Both constructors leave every field null, so the caller
 * fills the package-visible fields after construction.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class FeedItemViewHolder {

    View selectableLayout;
    View invitationIndent;
    View actionIndent;
    ImageView icon;
    TextView nameView;
    TextView infoView;
    TextView ignoreButton;
    TextView acceptButton;
    View dividerTop;
    View optionsButton;
    View invitationButtons;

    // the argument is ignored
    FeedItemViewHolder(int unused) {
        this();
    }

    private FeedItemViewHolder() {}
}

/*
 * Holds the views of one shared-user row in a RecyclerView and animates selection changes as a
 * two-step flip. A click inverts the selected flag and starts the to_middle animation on the icon.
 * ToggleAnimationListener, shared by both animations, then applies the flag to the icon, runs
 * from_middle, and finally asks the adapter to rebind the row. bind sets the position and
 * selection directly, without animating.
 */
package app.ui.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.serverdata.sharesync.ui.R;

final class ShareUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final Animation toAnimation;
    private final Animation fromAnimation;
    private final ImageView icon;
    /**
     * The wanted state; during a flip it can differ from the icon's displayed selection until the
     * first half ends.
     */
    private boolean selected;
    /**
     * Set by bind and used to tell the adapter which row changed.
     */
    private int position;
    private final TextView nameView;
    private final TextView emailView;
    private final TextView permissionView;
    private final View deleteButton;
    final ShareListAdapter owner;


    ShareUserViewHolder(ShareListAdapter shareListAdapter, View view) {
        super(view);
        this.owner = shareListAdapter;
        // One listener serves both halves and tells them apart by identity.
        ToggleAnimationListener animationListener = new ToggleAnimationListener(this);
        this.icon = view.findViewById(R.id.icon);
        this.nameView = view.findViewById(R.id.name);
        this.emailView = view.findViewById(R.id.email);
        this.permissionView = view.findViewById(R.id.permission);
        this.deleteButton = view.findViewById(R.id.delete);
        Context ctx = view.getContext();
        this.toAnimation = AnimationUtils.loadAnimation(ctx, R.anim.to_middle);
        this.fromAnimation = AnimationUtils.loadAnimation(ctx, R.anim.from_middle);
        this.toAnimation.setAnimationListener(animationListener);
        this.fromAnimation.setAnimationListener(animationListener);

    }

    /**
     * Applies the selected flag to the icon at the midpoint of the flip; jumpToCurrentState makes
     * the drawable switch at once instead of running its own state transition.
     */
    static void syncIconSelection(ShareUserViewHolder shareUserViewHolder) {
        if (shareUserViewHolder.icon.isSelected() != shareUserViewHolder.selected) {
            shareUserViewHolder.icon.setSelected(shareUserViewHolder.selected);
            Drawable d = shareUserViewHolder.icon.getDrawable();
            if (d != null) {
                d.jumpToCurrentState();
            }
        }
    }

    /**
     * Touches the icon only when its state differs, so rebinding an unchanged row does nothing
     * visible.
     */
    void bind(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
        if (this.icon.isSelected() != this.selected) {
            this.icon.setSelected(this.selected);
            Drawable d = this.icon.getDrawable();
            if (d != null) {
                d.jumpToCurrentState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        selected = !selected;
        // The animation always runs on the icon, whichever view was clicked, and clearAnimation
        // cancels a flip already in progress.
        v = icon;
        v.clearAnimation();
        owner.notifyItemChanged(position);
        v.startAnimation(toAnimation);
    }

    static int getPosition(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.position;
    }

    static View getDeleteButton(ShareUserViewHolder viewHolder2) {
        return viewHolder2.deleteButton;
    }

    static TextView getEmailView(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.emailView;
    }

    static ImageView getIconView(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.icon;
    }

    static Animation getFromAnimation(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.fromAnimation;
    }

    static Animation getToAnimation(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.toAnimation;
    }

    static TextView getNameView(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.nameView;
    }

    static TextView getPermissionView(ShareUserViewHolder shareUserViewHolder) {
        return shareUserViewHolder.permissionView;
    }
}

/*
 * Options handler for feed items. It first ends any open selection action mode, then forwards the
 * item's entry to the callback through onItemToggled. The call also says whether item actions may
 * be shown, meaning the item is non-null and the device is online.
 */
package app.feed;

import app.ui.lists.FeedOptionsListener;
import renritro.ShareItem;

final class FeedChangeListener implements FeedOptionsListener {
    final ActivityFeedFragment fragment;

    FeedChangeListener(ActivityFeedFragment activityFeedFragment) {
        this.fragment = activityFeedFragment;
    }

    @Override // app.ui.lists.FeedOptionsListener
    public final void onOptions(ShareItem shareItem) {
        ActivityFeedFragment fragment = this.fragment;
        if (ActivityFeedFragment.getAdapter(fragment) != null && ActivityFeedFragment.getAdapter(fragment).isSelectionMode()) {
            ActivityFeedFragment.getActionMode(fragment).finish();
        }
        if (ActivityFeedFragment.getCallback(fragment) != null) {
            ActivityFeedFragment.getCallback(fragment).onItemToggled(shareItem.toEntry(), ActivityFeedFragment.canShowItemActions(fragment, shareItem));
        }
    }
}

/*
 * Callback that receives the share item whose options control was clicked in a feed row.
 */
package app.ui.lists;

import renritro.ShareItem;

public interface FeedOptionsListener {
    void onOptions(ShareItem item);
}

/*
 * What the feed fragment needs from its host: a readiness check for its toolbar menu, and a way to
 * launch intents such as the email link.
 */
package app.feed;

import android.content.Intent;

public interface FeedHost {
    boolean isFeedReady();

    void launchIntent(Intent intent);
}

package listeners;

/**
 * Told when a list was scrolled to its end, so the next page can be loaded.
 */
public interface LoadMoreListener {
    /**
     * Called when the end is reached. The listener loads the next page.
     */
    void onDataLoaded();
}

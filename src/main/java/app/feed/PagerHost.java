package app.feed;

/**
 * The pager that shows file previews; a preview page keeps it as its listener.
 */
public interface PagerHost {
}

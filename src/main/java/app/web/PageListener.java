package app.web;

/**
 * Page gestures on a text preview: a scroll asks to hide the bars, a single tap to toggle them.
 */
public interface PageListener {
    void onHideRequested();

    /**
     * Each single tap flips the bars between shown and hidden.
     */
    void onToggleRequested();
}

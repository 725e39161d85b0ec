package app.web;

/**
 * Load events of the page shown in a text preview.
 */
public interface UrlListener {
    void onLoaded();

    /**
     * url is the address of the page that failed to load.
     */
    void onLoadError(String url);
}

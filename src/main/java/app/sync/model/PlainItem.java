/*
 * A type-3 item with only key, path and title, which isPlainItem detects; copy rebuilds it with
 * fresh default flags.
 */
package app.sync.model;

public final class PlainItem extends SyncItem {

    public PlainItem(String pathKey, String filePath, String title) {
        super(pathKey, filePath, title);
    }

    @Override
    public final SyncItem copy() {
        return new PlainItem(getKey(), path, getTitle());
    }

    @Override
    public final int getType() {
        return 3;
    }

}

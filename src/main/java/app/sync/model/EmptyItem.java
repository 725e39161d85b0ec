/*
 * A placeholder item whose key, path and title are all empty strings, reporting type code 4.
 */
package app.sync.model;

public final class EmptyItem extends SyncItem {

    public EmptyItem() {
        super("", "", "");
    }

    @Override
    public final SyncItem copy() {
        return new EmptyItem();
    }

    @Override
    public final int getType() {
        return 4;
    }

}

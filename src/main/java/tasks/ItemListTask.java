package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Background task working on a list of items given when it is created.
 */
public abstract class ItemListTask extends AsyncTask<Object, Object, Object> {
    private final ArrayList items;

    protected ItemListTask(ArrayList items) {
        this.items = items;
    }

    protected final ArrayList getItems() {
        return items;
    }
}

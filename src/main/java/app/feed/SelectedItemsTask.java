/*
 * Task that turns FileItem records into key and path pairs, sets each record to level 3 and queues
 * it in SyncCache as pending. It then asks RestClient for download intents and hands them to the
 * listener. Completion is reported separately through onLoadFinished. The listener is held weakly,
 * so once it is collected, callbacks are skipped.
 */
package app.feed;

import sync.cache.SyncCache;
import app.sync.model.FileItem;
import net.evvotec.sync.restclient.RestClient;
import tasks.ItemListTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class SelectedItemsTask extends ItemListTask {
    private final WeakReference listener;

    public SelectedItemsTask(ArrayList arrayList, ShareIntentCallback shareIntentCallback) {
        super(arrayList);
        this.listener = new WeakReference(shareIntentCallback);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ArrayList arrayList = new ArrayList();
        Iterator it = getItems().iterator();
        while (it.hasNext()) {
            FileItem fileItem = (FileItem) it.next();
            // Each pair is a two-element array holding the key then the path, the shape passed to
            // downloadIntents.
            arrayList.add(new String[]{fileItem.getKey(), fileItem.getPath()});
            fileItem.setLevel(3);
            SyncCache.getInstance().addPending(fileItem);
        }
        // The listener is looked up again here and in onPostExecute, because it may be collected
        // between the two.
        FileListCallback fileListCallback = (FileListCallback) this.listener.get();
        if (fileListCallback != null) {
            fileListCallback.onFilesLoaded(RestClient.downloadIntents(arrayList, false, true));
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        FileListCallback fileListCallback = (FileListCallback) this.listener.get();
        if (fileListCallback != null) {
            fileListCallback.onLoadFinished();
        }
    }
}

/*
 * Replaces one item's structure row with a two-operation batch. The batch first deletes any row
 * whose path_lowercase equals the item's normalized key, then inserts a fresh row from
 * CursorUtils.buildInsertOperation. The replace broadcast goes out only if applyBatch succeeds. On
 * RemoteException or OperationApplicationException the stack trace is printed and nothing is
 * announced.
 */
package app.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import app.sync.model.SyncItem;
import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

final class DeleteStructureElementTask implements Runnable {

    final SyncItem element;

    DeleteStructureElementTask(SyncItem element) {

        this.element = element;
    }

    @Override
    public final void run() {

        final @NotNull
        ContentResolver contentResolver =
                SyncAppManager.getAppContext().getContentResolver();
        final @NotNull
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(
                ContentProviderOperation.newDelete(StructureContract.CONTENT_URI)
                        .withSelection(
                                "path_lowercase=?",
                                new String[] { PathUtils.normalize(element.getKey()) }
                        )
                        .build()
        );
        // The order matters: the new row has the same normalized key, so an insert placed before
        // the delete would be removed by it.
        operations.add(CursorUtils.buildInsertOperation(element));
        try {
            // The authority string passed here must be the one serving
            // StructureContract.CONTENT_URI.
            contentResolver.applyBatch("net.serverdata.sharesync.ui.db", operations);
            StrucutreElementChangeReceiver.notifyElementReplaced(element.getKey(), element);
        } catch (RemoteException | OperationApplicationException ex) {
            ex.printStackTrace();
        }
    }
}

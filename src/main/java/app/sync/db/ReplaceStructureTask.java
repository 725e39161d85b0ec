/*
 * Replaces all structure rows under one parent in a single batch. The batch deletes every row
 * whose structure_path equals the given path, then adds one insert per element from
 * CursorUtils.buildInsertOperation. The structure-replaced broadcast goes out only if applyBatch
 * completes. RemoteException or OperationApplicationException is printed and swallowed.
 */
package app.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import app.sync.model.SyncItem;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

final class ReplaceStructureTask implements Runnable {

    final String structurePath;
    final ArrayList<SyncItem> elements;

    ReplaceStructureTask(@NotNull String structurePath,
                                @NotNull ArrayList<SyncItem> elements) {
        this.structurePath = structurePath;
        this.elements = elements;
    }

    @Override
    public final void run() {

        final @NotNull
        ContentResolver contentResolver =
                SyncAppManager.getAppContext().getContentResolver();
        final @NotNull
        Uri uri = StructureContract.CONTENT_URI;
        final @NotNull
        String where = "structure_path=?";
        // structurePath is matched as given, so it must equal the getParentPath(getPath()) value
        // buildInsertOperation stores for these children; otherwise the old rows survive alongside
        // the new ones.
        final @NotNull
        String[] whereArgs = new String[] { structurePath };

        // This delete runs as the first operation of the batch, together with the inserts.
        final @NotNull
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection(where, whereArgs).build());
        // With an empty list the delete still runs, leaving the parent with no child rows.
        for (SyncItem element : elements) {
            operations.add(CursorUtils.buildInsertOperation(element));
        }
        final @NotNull
        ContentResolver resolver = SyncAppManager.getAppContext().getContentResolver();
        try {
            resolver.applyBatch("net.serverdata.sharesync.ui.db", operations);
            StrucutreElementChangeReceiver.notifyStructureReplaced(structurePath, elements);
        } catch (RemoteException | OperationApplicationException ex) {
            ex.printStackTrace();
        }
    }
}

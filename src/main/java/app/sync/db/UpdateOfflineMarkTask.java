/*
 * Copies an item's isOffline and isPending flags, as 1 or 0, onto the structure row whose
 * path_lowercase equals its normalized key, on the executor thread. The offline-mark broadcast is
 * sent only when the update changes at least one row. An item with no stored row is skipped
 * without a notice, and no row is created for it.
 */
package app.sync.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.jetbrains.annotations.NotNull;

import app.sync.model.SyncItem;
import paths.PathUtils;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

final class UpdateOfflineMarkTask implements Runnable {

    final SyncItem element;

    UpdateOfflineMarkTask(SyncItem element) {
        this.element = element;
    }

    @Override
    public final void run() {

        final @NotNull
        ContentResolver contentResolver =
                SyncAppManager.getAppContext().getContentResolver();
        final @NotNull
        ContentValues values = new ContentValues();
        final @NotNull
        String[] whereArgs = new String[1];

        values.put("root_offline_mark", element.getFlags().isOffline()
                ? 1
                : 0);
        values.put("child_offline_mark", element.getFlags().isPending()
                ? 1
                : 0);
        whereArgs[0] = PathUtils.normalize(element.getKey());
        int updated =
                contentResolver.update(
                        StructureContract.CONTENT_URI,
                        values,
                        "path_lowercase = ?",
                        whereArgs
                );
        if (updated > 0) {
            StrucutreElementChangeReceiver.notifyOfflineMarkChanged(element.getKey(), element);
        }
    }
}

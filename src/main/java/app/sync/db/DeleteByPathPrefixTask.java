/*
 * Deletes, on the executor thread, every structure row whose path_lowercase starts with the
 * normalized prefix, using LIKE with a trailing % wildcard; no broadcast or cache change follows.
 */
package app.sync.db;

import org.jetbrains.annotations.NotNull;

import net.evvotec.sync.SyncAppManager;
import paths.PathUtils;

final class DeleteByPathPrefixTask implements Runnable {

    final String pathPrefix;

    DeleteByPathPrefixTask(@NotNull String pathPrefix) {

        this.pathPrefix = pathPrefix;
    }

    @Override
    public final void run() {

        SyncAppManager.getAppContext().getContentResolver().delete(
                StructureContract.CONTENT_URI,
                "path_lowercase LIKE ?",
                new String[] { PathUtils.normalize(pathPrefix) + "%" }
        );
        final @NotNull
        String[] projection = CursorUtils.CONTACT_COLUMNS;
    }
}

/*
 * A no-argument function object bound to one file; invoking it deletes that file, ignores whether
 * the delete succeeded, and returns Unit.
 */
package net.evvotec.sync.services.upload;

import java.io.File;

final class DeleteFileLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final File file;

    DeleteFileLambda(File file) {
        super(0);
        this.file = file;
    }

    @Override
    public final Object invoke() {
        // Removes the temporary copy written for the upload.
        this.file.delete();
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * An AsyncTask that runs its owner's runTransfer in the background and hands the exception it
 * returns, or null, to finish on the main thread.
 */
package documentthumbnail;

import android.os.AsyncTask;

final class ThumbnailTask extends AsyncTask<Void, Void, Exception> {

    final PipeTransfer owner;

    ThumbnailTask(PipeTransfer pipeTransfer) {
        owner = pipeTransfer;
    }

    @Override
    protected final Exception doInBackground(Void[] voids) {
        return owner.runTransfer();
    }

    @Override
    protected final void onPostExecute(Exception exception) {
        owner.finish(exception);
    }
}

package loaders;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that computes its result once in the background and hands the cached result to later
 * starts until it is reset or forced to load again.
 */
public abstract class ActivityTask<T> extends AsyncTaskLoader<T> {
    private T result;

    protected ActivityTask(FragmentActivity activity) {
        super(activity);
    }

    public abstract T compute();

    @Override
    public final T loadInBackground() {
        return compute();
    }

    @Override
    public void deliverResult(T data) {
        // The result is kept even while stopped, so the next start delivers it without loading
        // again.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once, before any reload.
        if (result != null) {
            deliverResult(result);
        }
        // Loads again when content changed or nothing is cached. A null result is recomputed on
        // every start.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // The cache is cleared last, so the next start computes afresh.
        super.onReset();
        onStopLoading();
        result = null;
    }
}

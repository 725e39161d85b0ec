package app.sync.request;

import androidx.core.util.Consumer;

import app.errors.ErrorCodeException;

/**
 * Key material for the key ids that uploaded and downloaded files name.
 */
final class UploadingStateHolder {

    private UploadingStateHolder() {
    }

    /**
     * The key material for keyId, from the cache or the server; null when the server has none.
     */
    static String fetchKey(int keyId, Consumer send) throws ErrorCodeException {
        return KeyRequest.fetchKeyMaterial(keyId, send);
    }

    /**
     * Makes sure the key of a file's key id is at hand before its content is fetched.
     */
    static void updateStatus(int keyId, Consumer send) throws ErrorCodeException {
        // Same fetch as fetchKey with the result dropped. Only the fetch and any
        // ErrorCodeException it throws matter here.
        KeyRequest.fetchKeyMaterial(keyId, send);
    }
}

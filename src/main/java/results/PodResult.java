package results;

import storage.model.ServiceEndpoints;

/**
 * The service URLs of the pod an account lives on.
 */
public final class PodResult extends TaskResult {
    private final ServiceEndpoints config;

    /**
     * Code 0; the endpoints object is kept as given.
     */
    public PodResult(ServiceEndpoints config) {
        super(0);
        this.config = config;
    }

    public final ServiceEndpoints getConfig() {
        return this.config;
    }
}

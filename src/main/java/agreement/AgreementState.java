package agreement;

import storage.AgreementStorage;

/**
 * Whether the user accepted the terms; once accepted it stays accepted.
 */
public final class AgreementState {
    private final AgreementStorage storage;
    private boolean accepted;

    public AgreementState(AgreementStorage storage) {
        this.storage = storage;
    }

    public boolean isAccepted() {
        // Storage is read only until acceptance is seen; after that the cached true answers
        // without a read.
        if (!accepted) {
            accepted = storage.isAccepted();
        }
        return accepted;
    }

    public void accept() {
        // Set in memory as well, so later checks skip storage.
        accepted = true;
        storage.setAccepted(true);
    }
}

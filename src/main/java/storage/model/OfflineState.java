/*
 * Mutable offline flag, pending flag and integer state for a file, with copy producing a separate
 * object holding the same three values.
 */
package storage.model;

import java.io.Serializable;

/**
 * A class representing the offline state of a file
 */
public final class OfflineState implements Serializable {
    private boolean offline;
    private boolean pending;
    private int state;

    public OfflineState(int state, boolean offline, boolean pending) {
        this.offline = offline;
        this.pending = pending;
        this.state = state;
    }

    public OfflineState() {
        throw null;
    }

    public final OfflineState copy() {
        return new OfflineState(this.state, this.offline, this.pending);
    }

    public final int getState() {
        return this.state;
    }

    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Active when marked offline or still pending; offline false with pending true is active.
     */
    public final boolean isActive() {
        if (this.pending || this.offline) {
            return true;
        }
        return false;
    }

    public final boolean isOffline() {
        return this.offline;
    }

    /**
     * Returns whether the flag changed: from false, updatePending(true) returns true and a repeat
     * call returns false.
     */
    public final boolean updatePending(boolean pending) {
        if (pending == this.pending) {
            return false;
        }
        this.pending = pending;
        return true;
    }

    public final void setState(int state) {
        this.state = state;
    }

    @Override
    public final String toString() {
        // Example: offline true, pending false, state 2 gives "Offline: true / false state: 2".
        return "Offline: " + this.offline + " / " + this.pending + " state: " + this.state;
    }
}

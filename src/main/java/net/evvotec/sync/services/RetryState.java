/*
 * Mutable pair holding an attempt count and a timestamp in milliseconds, both starting at zero.
 * Package code reads and writes them through static accessors, and reset puts both back to zero.
 */
package net.evvotec.sync.services;

final class RetryState {
    private int attemptCount = 0;
    private long timestampMillis = 0;

    static int getAttemptCount(RetryState state) {
        return state.attemptCount;
    }

    static long getTimestampMillis(RetryState state) {
        return state.timestampMillis;
    }

    static void setAttemptCount(RetryState state, int attemptCount) {
        state.attemptCount = attemptCount;
    }

    static void setTimestampMillis(RetryState state, long timestampMillis) {
        state.timestampMillis = timestampMillis;
    }

    public final void reset() {
        this.attemptCount = 0;
        this.timestampMillis = 0;
    }
}

/*
 * Receives the chosen link expiry in milliseconds, or 0 for never.
 */
package app.dialogs;

public interface ExpireDateResultListener {
    void onExpireDateSelected(Long milliSecondsUTC);
}

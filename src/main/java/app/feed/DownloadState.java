/*
 * Names the states of a file download and preview, from loading through failure to ready or
 * updating.
 */
package app.feed;

enum DownloadState {
    LOADING,
    FAIL_RECOVERABLE,
    FAIL_UNRECOVERABLE,
    READY_TO_OPEN,
    FILE_UPDATING;
}

/*
 * Mutable tally holding a count, an error count and a byte total, all starting at zero.
 */
package app.feed;

final class UploadCounters {
    int count = 0;
    int errors = 0;
    long bytes = 0L;

    public UploadCounters() {
    }
}

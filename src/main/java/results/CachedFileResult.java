package results;

/**
 * Code 22: the file is available locally at path. hasUpgrade is set when the local copy differs
 * from the server's.
 */
public final class CachedFileResult extends TaskResult {
    private final String path;
    private final boolean hasUpgrade;

    public CachedFileResult(String path, boolean hasUpgrade) {
        // Code 22 tells callers to open the local copy; DownloadInfo uses 23 for files still to
        // fetch.
        super(22);
        this.path = path;
        this.hasUpgrade = hasUpgrade;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean hasUpgrade() {
        return this.hasUpgrade;
    }
}

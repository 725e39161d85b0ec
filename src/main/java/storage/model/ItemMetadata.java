package storage.model;

/**
 * Snapshot of a pending download: its level and progress, its key and its path.
 */
public final class ItemMetadata {
    private final int level;
    private final int progress;
    private final String key;
    private final String path;

    public ItemMetadata(int level, int progress, String key, String path) {
        this.level = level;
        this.progress = progress;
        this.key = key;
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key of the folder holding the item: the key up to its last '/' ("" for a top-level
     * key).
     */
    public String getParentKey() {
        if (key == null) {
            return null;
        }
        int end = key.endsWith("/") ? key.length() - 1 : key.length();
        int slash = key.lastIndexOf('/', end - 1);
        return slash <= 0 ? "" : key.substring(0, slash);
    }

    /**
     * The item's name: the last segment of its path.
     */
    public String getTitle() {
        if (path == null) {
            return null;
        }
        int end = path.endsWith("/") ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }
}

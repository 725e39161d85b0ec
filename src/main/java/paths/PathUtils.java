package paths;

import app.roots.RootConstants;
import sync.cache.SyncCache;

/**
 * Server paths have the form "/<storage>/<root>/...": the first segment is the account (or, for
 * shared items, the owner's account), the second one of the root folders. Keys are compared
 * without case. The offline root is a local list only and lives outside every storage.
 */
public final class PathUtils {

    private static final String OFFLINE_ROOT = "/OFFLINE";

    private PathUtils() {
    }

    /** Lower-cased form used as the key of cache maps and of the *_lowercase columns. */
    public static String normalize(String path) {
        return path == null ? null : path.toLowerCase();
    }

    /** "/a/b/c" gives "/a/b", "/a" and "a" give "". */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = trimEnd(path);
        int index = trimmed.lastIndexOf('/');
        // Index 0 means a top-level path such as "/a", which has no parent, just like a path with
        // no slash.
        return index <= 0 ? "" : trimmed.substring(0, index);
    }

    /** Last segment: "/a/b/c.txt" gives "c.txt". */
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = trimEnd(path);
        // Without a slash, lastIndexOf gives -1, so the whole string is the name.
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** Joins the parts below base with single slashes; null or empty pieces are skipped. */
    public static String join(String base, String... parts) {
        // Trailing slashes of base are dropped, but a lone "/" stays.
        StringBuilder builder = new StringBuilder(base == null ? "" : trimEnd(base));
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            int start = 0;
            // Leading slashes are stripped, so join("/x/", "/y") gives "/x/y".
            while (start < part.length() && part.charAt(start) == '/') {
                start++;
            }
            String segment = trimEnd(part.substring(start));
            if (segment.length() == 0) {
                continue;
            }
            // Into an empty builder, a slash goes only if the part began with one: join(null,
            // "/a") gives "/a", join("", "a") gives "a". After a lone "/" no second slash is
            // added.
            if (builder.length() > 0 ? builder.charAt(builder.length() - 1) != '/' : start > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return builder.toString();
    }

    /** Drops the first count segments: 2 with "/a/b/c/d" gives "c/d". */
    public static String removeLeadingSegments(int count, String path) {
        // Splitting "/a/b" yields an empty first segment, which the check below skips.
        String[] segments = trimEnd(path).split("/");
        StringBuilder builder = new StringBuilder();
        int skipped = 0;
        for (String segment : segments) {
            if (segment.length() == 0) {
                continue;
            }
            if (skipped < count) {
                skipped++;
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return builder.toString();
    }

    /** Replaces a leading prefix (matched without case); other paths come back unchanged. */
    public static String replacePrefix(String path, String oldPrefix, String newPrefix) {
        // Matches as text, not by segment: prefix "/a/b" also matches "/a/bc".
        if (path != null && oldPrefix != null && path.regionMatches(true, 0, oldPrefix, 0, oldPrefix.length())) {
            return newPrefix + path.substring(oldPrefix.length());
        }
        return path;
    }

    public static boolean pathsEqual(String first, String second) {
        if (first == null || second == null) {
            // Two nulls are equal; null and a string are not.
            return first == second;
        }
        return first.equalsIgnoreCase(second);
    }

    /** True when path is folder itself or lies below it. */
    public static boolean isInside(String path, String folder) {
        if (path == null || folder == null) {
            return false;
        }
        String child = normalize(trimEnd(path));
        String parent = normalize(trimEnd(folder));
        // The added "/" keeps "/a/bc" from counting as inside "/a/b". Only a lone "/" still ends
        // in a slash after trimEnd.
        return child.equals(parent) || child.startsWith(parent.endsWith("/") ? parent : parent + "/");
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    public static boolean isEmpty(String path) {
        return path == null || path.length() == 0;
    }

    public static boolean isNormalized(String path) {
        return path != null && path.equals(normalize(path));
    }

    /** Path of a root folder by name ("filesync", "documents", ... or "OFFLINE"). */
    public static String getRootPath(String rootName) {
        if ("OFFLINE".equals(rootName)) {
            return getOfflineRoot();
        }
        return join(accountRoot(), rootName);
    }

    public static String getOfflineRoot() {
        return OFFLINE_ROOT;
    }

    /** Camera uploads go to the pictures root. */
    public static String getCameraUploadsPath() {
        return getRootPath("pictures");
    }

    /** Root name of a navigation section: 1 to 7 the root folders, 8 the offline files, 11 the feed. */
    public static String fragmentKey(int id) {
        // Roots are checked first, so 8 stays the offline section only while ROOTS has fewer than
        // 8 entries.
        if (id >= 1 && id <= RootConstants.ROOTS.length) {
            return RootConstants.ROOTS[id - 1];
        }
        if (id == 8) {
            return "OFFLINE";
        }
        if (id == 11) {
            return "FEED";
        }
        return null;
    }

    public static boolean isRoot(String path, String rootName) {
        return pathsEqual(trimEnd(path), getRootPath(rootName));
    }

    /** A root folder of the account (a folder right below its storage) or the offline root. */
    public static boolean isRootPath(String path) {
        // A root folder's parent is "/<account>", e.g. "/acct/documents".
        return isOfflinePath(path) || (!isEmpty(path) && pathsEqual(getParentPath(path), accountRoot()));
    }

    public static boolean isOfflinePath(String path) {
        return pathsEqual(trimEnd(path), OFFLINE_ROOT);
    }

    /** True for paths in the account's own storage, false for paths in other users' storages. */
    public static boolean isAbsolutePath(String path) {
        return isInside(path, accountRoot());
    }

    private static String accountRoot() {
        // Read on every call, so paths follow the current account.
        return "/" + SyncCache.getInstance().getAccountName();
    }

    private static String trimEnd(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        // end > 1 keeps a lone "/" intact: "/" and "///" both give "/".
        while (end > 1 && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(0, end);
    }
}

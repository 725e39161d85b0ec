package app.sync.sharing;

/**
 * Converts a folder's sharing status (1 shared by the user, 2 shared with the user, 3 not shared)
 * to and from the text kept in the sharing column.
 */
public final class SharingUtils {

    private SharingUtils() {
    }

    public static String format(int status) {
        switch (status) {
            case 1:
                return "shared";
            case 2:
                return "incoming";
            default:
                // Any status other than 1 or 2 is written as "none", not just 3. For example, 0
                // gives "none".
                return "none";
        }
    }

    public static int parse(String value) {
        if ("shared".equals(value)) {
            return 1;
        }
        if ("incoming".equals(value)) {
            return 2;
        }
        // Null and unknown text both give 3. A status outside 1 to 3 therefore comes back as 3
        // after format and parse.
        return 3;
    }
}

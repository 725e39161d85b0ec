package android.support.v4.media;

import net.serverdata.sharesync.ui.R;

/**
 * Access levels of shares and web links: 1 read, 2 write, 3 full control, as the server names
 * them.
 */
public final class PolicyLevel {

    private static final String[] NAMES = { "read", "write", "full_control" };

    private PolicyLevel() {
    }

    /** The server name of a level; an unknown level gives an empty name. */
    public static String nameOf(int level) {
        // Levels outside 1 to 3, including the 0 that fromName returns, give an empty name rather
        // than throwing.
        return level >= 1 && level <= NAMES.length ? NAMES[level - 1] : "";
    }

    /** The level of a server name; an unknown name gives 0. */
    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            // Exact, case-sensitive match; a null name never matches and gives 0.
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The string resource naming a level to the user. */
    public static int titleOf(int level) {
        switch (level) {
            case 2:
                return R.string.permission_write;
            case 3:
                return R.string.permission_full_control;
            // Level 1 and any unknown level are shown as read.
            default:
                return R.string.permission_read;
        }
    }
}

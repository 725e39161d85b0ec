/*
 * Static string checks in which a null text or a null second argument gives false instead of an
 * exception.
 */
package text;

/**
 * Null-safe string tests.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // Compares from offset 0 over the prefix's length, so a prefix longer than the text gives
        // false.
        return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static int lastIndexOf(String text, String part) {
        return text.lastIndexOf(part);
    }
}

package validation;

/**
 * Checks a file or folder name typed by the user.
 */
public final class NameValidator {
    private static final String FORBIDDEN_CHARS = "\\/:*?\"<>|";

    private NameValidator() {
    }

    public static boolean isValid(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty() || ".".equals(trimmed) || "..".equals(trimmed) || trimmed.endsWith(".")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || FORBIDDEN_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}

package validation;

/**
 * A contact can be added only when its user name is an email address.
 */
public final class UsernameValidator {

    private UsernameValidator() {
    }

    public static boolean isValid(String username) {
        return EmailValidator.isValid(username);
    }
}

package listeners;

/**
 * Told when the typed text could not become a contact token.
 */
public interface TokenListener {
    /**
     * Called instead of adding a token when the text is rejected.
     */
    void showInvalidEmailError();
}

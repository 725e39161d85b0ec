/*
 * Creates a StringBuilder that starts with the given text.
 */
package text;

/**
 * StringBuilder factory.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}

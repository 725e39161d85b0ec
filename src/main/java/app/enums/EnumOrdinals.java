package app.enums;

/**
 * Helpers for enums stored as plain ints, where a value is its ordinal plus one and 0 stands for
 * null.
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    /**
     * A stored value of 0, which stands for null, gives -1, so check for 0 before using the result
     * as an index.
     */
    public static int ordinal(int value) {
        return value - 1;
    }
}

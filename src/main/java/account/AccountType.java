package account;

/**
 * Option and status values are stored as 1-based numbers (0 stands for no value); this maps them
 * to their 0-based position and back.
 */
public final class AccountType {

    private AccountType() {
    }

    /** The 0-based position of a value; 0 (no value) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        // Example: a stored value of 3 gives position 2.
        return value - 1;
    }

    /** All values of a set of the given size: 1 to count. */
    public static int[] values(int count) {
        // Example: count 3 gives {1, 2, 3}; count 0 gives an empty array.
        final int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}

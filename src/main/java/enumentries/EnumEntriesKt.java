/*
 * Wraps an enum array as an EnumEntries list, storing the array without copying it.
 */
package enumentries;

public final class EnumEntriesKt {
    public static final kotlin.enums.EnumEntries createEntries(Enum[] enums) {
        return new EnumEntriesList(enums);
    }
}

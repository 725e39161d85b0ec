/*
 * A read-only list over an enum array, indexed by position. contains and indexOf use the element's
 * ordinal to look up a single slot instead of scanning, so they depend on the array holding the
 * constants in ordinal order.
 */
package enumentries;


import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import kotlin.collections.AbstractList;

final class EnumEntriesList extends AbstractList implements kotlin.enums.EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] enums) {
        this.entries = enums;
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter(entries, "<this>");
        // An element with ordinal 2 matches only if entries[2] is that same constant; an ordinal
        // outside the array gives null and so false.
        return (ordinal >= 0 && ordinal <= entries.length - 1 ? entries[ordinal] : null) == element;
    }

    @Override
    public final Object get(int index) {
        Enum[] entries = this.entries;
        int length = entries.length;
        if (index >= 0 && index < length) {
            return entries[index];
        }
        // Any index outside 0 to length-1 throws, with the index and size in the message.
        throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter(entries, "<this>");
        return (ordinal >= 0 && ordinal <= entries.length - 1 ? entries[ordinal] : null) == element ? ordinal : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        // Each constant sits in exactly one slot, so its last index equals its first.
        return indexOf(element);
    }

}

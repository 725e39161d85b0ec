package app.ui.animation;

import b6.l_2;

import c6.m_2;

import p5.f_2;

/**
 * Compares a segment's range to a fixed position for a binary search: -1 if the range ends before
 * the position, 1 if it starts after it, 0 if the position falls inside.
 */
final class IndexRangeComparator extends m_2 implements l_2 {
    final int index;

    IndexRangeComparator(int index) {
        super(1);
        this.index = index;
    }

    @Override // b6.l_2
    public final Object l(Object obj) {
        f_2 pair = (f_2) obj;
        c6.l_2.e(pair, "<name for destructuring parameter 0>");
        f6.a_2 range = (f6.c_2) pair.a();
        int last = range.b();
        int index = this.index;
        // Both ends are inclusive, so a position equal to a shared boundary matches both
        // neighbours and the search may return either one.
        return Integer.valueOf(last < index ? -1 : index < range.a() ? 1 : 0);
    }
}

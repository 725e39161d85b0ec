package app.ui.animation;

import b6.l_2;

import c6.m_2;

/**
 * Ignores its integer argument and always yields the color it was built with, so a gap segment
 * holds one solid color.
 */
final class ConstantFunction extends m_2 implements l_2 {
    final int value;

    ConstantFunction(int value) {
        super(1);
        this.value = value;
    }

    @Override // b6.l_2
    public final Object l(Object obj) {
        ((Number) obj).intValue();
        return value;
    }
}

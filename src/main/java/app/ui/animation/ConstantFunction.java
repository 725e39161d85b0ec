/*
 * Function for a hold range: returns the stored color whatever position it receives.
 */
package app.ui.animation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ConstantFunction extends Lambda implements Function1 {
    final int value;

    ConstantFunction(int value) {
        super(1);
        this.value = value;
    }

    @Override // b6.l_2
    public final Object invoke(Object obj) {
        ((Number) obj).intValue();
        return value;
    }
}

/*
 * Provides one shared function of one argument that requires a non-null Context and returns Unit
 * without using it. SessionSettingsFactory passes this instance to SessionSettingsDelegate as its
 * producer.
 */
package app.analytics;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ContextInitializer extends Lambda implements Function1 {
    public static final ContextInitializer INSTANCE = new ContextInitializer();

    ContextInitializer() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        Context context = (Context)value;
        Intrinsics.checkNotNullParameter(context, "");
        return Unit.INSTANCE;
    }
}

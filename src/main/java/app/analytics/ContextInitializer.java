package app.analytics;

import android.content.Context;

import functions.ResultCallback;
import lang.Unit;
import runtime.ArgumentChecks;
import runtime.LambdaBase;

final class ContextInitializer extends LambdaBase implements ResultCallback {
    public static final ContextInitializer INSTANCE = new ContextInitializer();

    ContextInitializer() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        Context context = (Context)value;
        ArgumentChecks.requireParameter(context, "");
        return Unit.INSTANCE;
    }
}

package androidx.emoji2.text;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Short messages to the user and theme colours.
 */
public final class b0_2 {

    private b0_2() {
    }

    /** Shows a toast for the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void m(int duration, Activity activity, String text) {
        // duration goes to Toast unchanged.
        Toast.makeText(activity, text, duration).show();
    }

    public static void t(Activity activity, int textRes) {
        Toast.makeText(activity, textRes, Toast.LENGTH_SHORT).show();
    }

    /** A warning the user has to notice: shown for longer. */
    public static void u(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /** The colour a theme attribute resolves to. */
    public static int v(Context context, int attr) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // When the attribute refers to a colour resource, it is read through the context;
        // otherwise data already holds the colour value.
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }
}

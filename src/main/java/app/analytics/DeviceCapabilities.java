package app.analytics;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.activity.a0_2;
import androidx.core.content.res.w_2;

import com.google.android.material.snackbar.u_2;
import com.google.android.material.snackbar.x_2;
import com.google.android.material.snackbar.y_2;

import coroutines.ExceptionalCompletion;

import app.sync.db.SyncDatabaseHelper;

import java.util.List;
import java.util.Objects;

import storage.model.UploadingFileRecord;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

import platform.Platforms;

import runtime.ArgumentChecks;

import store.ThumbnailDecoder;

public final class DeviceCapabilities {
    private static y_2 currentSnackbar;

    public static final boolean isAnimationEnabled() {
        return androidx.core.util.b_2.p() != 1;
    }

    public static y_2 showSnackbar(y_2 snackbar) {
        u_2 previous = currentSnackbar;
        boolean sameTag = false;
        if (previous != null && previous.s().getTag() != null && snackbar.s().getTag() != null && previous.s().getTag().equals(snackbar.s().getTag())) {
            sameTag = true;
        }

        if (!sameTag) {
            if (currentSnackbar != null && currentSnackbar.C()) {
                currentSnackbar.p();
            }

            currentSnackbar = snackbar;
            snackbar.H();
        }

        return currentSnackbar;
    }

    public static void dismissCurrentSnackbar() {
        if (currentSnackbar != null) {
            currentSnackbar.p();
            currentSnackbar = null;
        }

    }

    public static y_2 makeSnackbarWithText(View view, String str, x_2 callback) {
        y_2 rStringId = y_2.D(view, str, 0 - 2);
        rStringId.s().setTag(str);
        if (callback != null) {
            rStringId.o(callback);
        }

        rStringId.F(w_2.b(rStringId.q().getResources(), R.color.snackbar_button_text_color_yellow, rStringId.q().getTheme()));
        return rStringId;
    }

    public static y_2 makeSnackbar(View view, int rStringId, x_2 callback) {
        int staticValue = y_2.E;
        y_2 snackbar = y_2.D(view, view.getResources().getText(rStringId), 0 - 2);
        snackbar.s().setTag(rStringId);
        if (callback != null) {
            snackbar.o(callback);
        }

        snackbar.F(w_2.b(snackbar.q().getResources(), R.color.snackbar_button_text_color_yellow, snackbar.q().getTheme()));
        return snackbar;
    }

    public static final void removeByKey(String key) {
        List items = SyncDatabaseHelper.getUploadRecords(false);

        Object record = null;

        for (Object next : items) {
            UploadingFileRecord currentRecord = (UploadingFileRecord) next;
            if (ArgumentChecks.areEqual(currentRecord.getFileName(), key)) {
                record = next;
                break;
            }
        }

        UploadingFileRecord uploadingFileRecord = (UploadingFileRecord) record;
        Objects.toString(uploadingFileRecord);
        if (uploadingFileRecord != null) {
            SyncAppManager.getInstance().removeListener(uploadingFileRecord.getLinkPath(), uploadingFileRecord.getFileName());
            SyncDatabaseHelper.deleteUploadRecords(new String[]{uploadingFileRecord.getFilePath()});
        }
    }

    public static final Object unwrapResult(Object result) {
        if (result instanceof ExceptionalCompletion) {
            Throwable cause = ((ExceptionalCompletion) result).cause;
            return ThumbnailDecoder.failure(cause);
        }
        return result;
    }

    public static void addSuppressedException(Throwable exception, Throwable suppressed) {
        ArgumentChecks.requireParameter(exception, "<this>");
        ArgumentChecks.requireParameter(suppressed, "exception");
        if (exception != suppressed) {
            Platforms.IMPLEMENTATION.addSuppressed(exception, suppressed);
        }
    }

    public static TimeInterpolator resolveInterpolator(Context context, int resolvedResId, Interpolator originalInterpolator) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(resolvedResId, typedValue, true)) {
            return originalInterpolator;
        } else if (typedValue.type == 3) {
            String value = String.valueOf(typedValue.string);
            if (hasFunctionForm(value, "cubic-bezier") || hasFunctionForm(value, "path")) {
                Interpolator interpolator;
                int controlX;
                float controlY;
                if (hasFunctionForm(value, "cubic-bezier")) {
                    String bezierPath = value.substring("cubic-bezier(".length(), value.length() - 1);
                    String[] controlPointsString = bezierPath.split(",");
                    if (controlPointsString.length != 4) {
                        controlX = controlPointsString.length;
                        throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlX);
                    }

                    float x1 = parseControlPoint(controlPointsString, 0);
                    controlY = parseControlPoint(controlPointsString, 1);
                    float x2 = parseControlPoint(controlPointsString, 2);
                    float y2 = parseControlPoint(controlPointsString, 3);
                    interpolator = androidx.core.view.animation.b_2.a(x1, controlY, x2, y2);
                } else {
                    if (!hasFunctionForm(value, "path")) {
                        throw new IllegalArgumentException("Invalid motion easing type: " + value);
                    }

                    String pathData = value.substring("path(".length(), value.length() - 1);
                    Path path = androidx.core.graphics.g_2.d(pathData);
                    interpolator = androidx.core.view.animation.b_2.b(path);
                }

                return interpolator;
            } else {
                return AnimationUtils.loadInterpolator(context, typedValue.resourceId);
            }
        } else {
            throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
        }
    }

    // True when the value is written as "functionName(...)".
    private static boolean hasFunctionForm(String value, String functionName) {
        return value.startsWith(functionName.concat("(")) && value.endsWith(")");
    }

    private static float parseControlPoint(String[] controlPointsString, int index) {
        float controlPoint = Float.parseFloat(controlPointsString[index]);
        if (!(controlPoint < 0.0F) && !(controlPoint > 1.0F)) {
            return controlPoint;
        } else {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + controlPoint);
        }
    }

    public static int resolveIntAttribute(Context context, int resolvedResId, int originalValue) {
        TypedValue typedValue = a0_2.j(context, resolvedResId);
        return typedValue != null && typedValue.type == 16 ? typedValue.data : originalValue;
    }
}

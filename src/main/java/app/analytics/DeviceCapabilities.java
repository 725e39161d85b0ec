/*
 * Holds stateless UI and data helpers plus one shared field: the last snackbar accepted by
 * showSnackbar. The two make methods tag each snackbar view with its text or its resource id.
 * showSnackbar then uses that tag to skip repeats, and dismissCurrentSnackbar empties the field.
 * Other helpers resolve Material motion easing and integer theme attributes, remove an upload
 * record by file name, and adapt coroutine results and suppressed exceptions.
 */
package app.analytics;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.google.android.material.resources.MaterialAttributes;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback;
import com.google.android.material.snackbar.Snackbar;

import kotlinx.coroutines.CompletedExceptionally;

import app.sync.db.SyncDatabaseHelper;

import java.util.List;

import storage.model.UploadingFileRecord;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

import kotlin.ExceptionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ResultKt;

public final class DeviceCapabilities {
    /**
     * Stays set after the snackbar hides on its own; only dismissCurrentSnackbar clears it.
     */
    private static Snackbar currentSnackbar;

    public static final boolean isAnimationEnabled() {
        return androidx.core.util.SyncPrefs.getCameraUploadMode() != 1;
    }

    /**
     * If the new snackbar's view tag equals the stored one's, the new one is not shown and the
     * stored one is returned. This holds even if the stored snackbar has already hidden, so a
     * repeat stays silent until dismissCurrentSnackbar runs. A null tag on either side never
     * matches. Otherwise any visible stored snackbar is dismissed first, so at most one shows at a
     * time.
     */
    public static Snackbar showSnackbar(Snackbar snackbar) {
        BaseTransientBottomBar previous = currentSnackbar;
        boolean sameTag = false;
        if (previous != null && previous.getView().getTag() != null && snackbar.getView().getTag() != null && previous.getView().getTag().equals(snackbar.getView().getTag())) {
            sameTag = true;
        }

        if (!sameTag) {
            if (currentSnackbar != null && currentSnackbar.isShown()) {
                currentSnackbar.dismiss();
            }

            currentSnackbar = snackbar;
            snackbar.show();
        }

        return currentSnackbar;
    }

    public static void dismissCurrentSnackbar() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }

    }

    /**
     * Duration -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until it is dismissed. The text
     * itself becomes the view tag. A String tag never equals the Integer tag that makeSnackbar
     * sets.
     */
    public static Snackbar makeSnackbarWithText(View view, String str, BaseCallback callback) {
        Snackbar rStringId = Snackbar.make(view, str, 0 - 2);
        rStringId.getView().setTag(str);
        if (callback != null) {
            rStringId.addCallback(callback);
        }

        rStringId.setActionTextColor(ResourcesCompat.getColor(rStringId.getContext().getResources(), R.color.snackbar_button_text_color_yellow, rStringId.getContext().getTheme()));
        return rStringId;
    }

    /**
     * Tags the view with the boxed resource id, so two bars built from the same string resource
     * count as duplicates in showSnackbar.
     */
    public static Snackbar makeSnackbar(View view, int rStringId, BaseCallback callback) {
        int staticValue = Snackbar.LENGTH_INDEFINITE;
        Snackbar snackbar = Snackbar.make(view, view.getResources().getText(rStringId), 0 - 2);
        snackbar.getView().setTag(rStringId);
        if (callback != null) {
            snackbar.addCallback(callback);
        }

        snackbar.setActionTextColor(ResourcesCompat.getColor(snackbar.getContext().getResources(), R.color.snackbar_button_text_color_yellow, snackbar.getContext().getTheme()));
        return snackbar;
    }

    /**
     * Takes the first upload record whose file name equals key; null matches a null name. If one
     * is found, its listener is removed by link path and file name, and then the record is deleted
     * by file path. If nothing matches, nothing happens.
     */
    public static final void removeByKey(String key) {
        List items = SyncDatabaseHelper.getUploadRecords(false);

        Object record = null;

        for (Object next : items) {
            UploadingFileRecord currentRecord = (UploadingFileRecord) next;
            if (Intrinsics.areEqual(currentRecord.getFileName(), key)) {
                record = next;
                break;
            }
        }

        UploadingFileRecord uploadingFileRecord = (UploadingFileRecord) record;
        if (uploadingFileRecord != null) {
            SyncAppManager.getInstance().removeListener(uploadingFileRecord.getLinkPath(), uploadingFileRecord.getFileName());
            SyncDatabaseHelper.deleteUploadRecords(new String[]{uploadingFileRecord.getFilePath()});
        }
    }

    /**
     * Turns a CompletedExceptionally into a kotlin.Result failure that carries the same cause. Any
     * other value passes through unchanged.
     */
    public static final Object unwrapResult(Object result) {
        if (result instanceof CompletedExceptionally) {
            Throwable cause = ((CompletedExceptionally) result).cause;
            return ResultKt.createFailure(cause);
        }
        return result;
    }

    public static void addSuppressedException(Throwable exception, Throwable suppressed) {
        Intrinsics.checkNotNullParameter(exception, "<this>");
        Intrinsics.checkNotNullParameter(suppressed, "exception");
        // Throwable.addSuppressed throws IllegalArgumentException for self-suppression, so an
        // exception is never added to itself.
        if (exception != suppressed) {
            ExceptionsKt.addSuppressed(exception, suppressed);
        }
    }

    /**
     * Returns originalInterpolator when the theme does not define the attribute. A string of the
     * form cubic-bezier(...) or path(...) becomes a path interpolator, and any other string is
     * loaded as an interpolator resource. A resolved value of any non-string type throws
     * IllegalArgumentException.
     */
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
                    // Strips the wrapper, so cubic-bezier(0.4,0,0.2,1) leaves 0.4,0,0.2,1, which
                    // splits into x1, y1, x2 and y2.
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
                    interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(x1, controlY, x2, y2);
                } else {
                    if (!hasFunctionForm(value, "path")) {
                        throw new IllegalArgumentException("Invalid motion easing type: " + value);
                    }

                    String pathData = value.substring("path(".length(), value.length() - 1);
                    Path path = androidx.core.graphics.PathParser.createPathFromPathData(pathData);
                    interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(path);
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

    /**
     * Each point must lie from 0 to 1 inclusive, so 1.0 passes and 1.2 throws. An entry that is
     * not a number fails in Float.parseFloat with NumberFormatException.
     */
    private static float parseControlPoint(String[] controlPointsString, int index) {
        float controlPoint = Float.parseFloat(controlPointsString[index]);
        if (!(controlPoint < 0.0F) && !(controlPoint > 1.0F)) {
            return controlPoint;
        } else {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + controlPoint);
        }
    }

    /**
     * Type 16 is TypedValue.TYPE_INT_DEC. An unresolved attribute, or one of any other type,
     * yields originalValue.
     */
    public static int resolveIntAttribute(Context context, int resolvedResId, int originalValue) {
        TypedValue typedValue = MaterialAttributes.resolve(context, resolvedResId);
        return typedValue != null && typedValue.type == 16 ? typedValue.data : originalValue;
    }
}

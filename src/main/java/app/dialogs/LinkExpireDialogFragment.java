/*
 * Lets the user pick a link expiry, either never or the end of a day chosen on a calendar, and
 * reports it through ExpireDateResultListener. onCreateDialog clamps the selectable range and the
 * initial day from the max-date and expire-date arguments. Calendar taps arrive through
 * CalendarDateChangeListener into setSelectedDate, which stores the day in selectedDate and checks
 * the on-date option. onCheckedChanged dims the calendar whenever never is chosen, and the
 * positive button turns the stored day into a timestamp.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import net.serverdata.sharesync.ui.R;

public class LinkExpireDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final int defaultRequestCode = 0;
    private long selectedDate;
    private CalendarView calendarView;
    private RadioGroup optionGroup;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        boolean onDateChecked = (checkedId == R.id.button_on_date);

        if (calendarView != null) {
            // Fade in or out the alpha based on the state of the onDate RadioButton
            calendarView.setAlpha(onDateChecked ? 1.0f : 0.4f);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Try to use the target fragment first, otherwise the parent activity as callback
                ExpireDateResultListener callback;
                // The launcher sets no target fragment, so its dialogs report to the activity.
                if (getTargetFragment() instanceof ExpireDateResultListener) {
                    callback = (ExpireDateResultListener)getTargetFragment();
                } else {
                    if (getActivity() instanceof ExpireDateResultListener) {
                        callback = (ExpireDateResultListener)getActivity();
                    } else {
                        throw new IllegalStateException("Neither target fragment and activity doesn't implement ICallBack!");
                    }
                }

                if (callback != null) {
                    // If the selected button is NEVER then simply return 0, else return the selected date
                    long date;
                    // 0 stands for no expiry, which is also the launcher's default expireDate.
                    if (optionGroup.getCheckedRadioButtonId() == R.id.button_never) {
                        date = 0;
                    } else {
                        // The expire date ends at the last second of the selected day
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(selectedDate);
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        cal.set(Calendar.MILLISECOND, 0);
                        date = cal.getTimeInMillis();
                    }

                    callback.onExpireDateSelected(date);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // One day ahead (86,400,000 ms), so today cannot be picked.
        long minDateTime = System.currentTimeMillis() + 1000L * 60 * 60 * 24;
        long maxDate = getArguments().getLong("arg_max_date");
        long expireDate = getArguments().getLong("arg_expire_date");
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_link_expire, (ViewGroup) getView(), false);
        calendarView = dialogView.findViewById(R.id.calendar_view);
        optionGroup = dialogView.findViewById(R.id.date_picker_radio_group);

        // A finite max comes only from the launcher's day limit; when such a limit exists, never
        // is not offered.
        if (maxDate < Long.MAX_VALUE) {
            dialogView.findViewById(R.id.button_never).setEnabled(false);
        }

        // Limiting the max date on the calendar view to 10 years from now
        maxDate = Math.min(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 10, maxDate);

        // Trimming the selected date depending on the calendars min and max date
        if (expireDate <= System.currentTimeMillis()) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 6);
            selectedDate = Math.min(Math.max(cal.getTimeInMillis(), minDateTime), maxDate);
        } else {
            selectedDate = Math.min(Math.max(expireDate, minDateTime), maxDate);
        }

        // Calendars min and max date and always some null-check
        if (calendarView != null) {
            calendarView.setMinDate(minDateTime);
            calendarView.setMaxDate(maxDate);
            calendarView.setDate(selectedDate);
            calendarView.setOnDateChangeListener(new CalendarDateChangeListener(this));
        }
        optionGroup.setOnCheckedChangeListener(this);
        // Any expiry above 0, even a past one, opens on the date option. Since the listener is
        // already set, this check can fire onCheckedChanged.
        optionGroup.check(expireDate > 0 ? R.id.button_on_date : R.id.button_never);

        // Emulate the onCheckedChanged() call at first invocation
        boolean onDateChecked = expireDate > 0;
        if (calendarView != null) {
            calendarView.setAlpha(onDateChecked ? 1.0f : 0.4f);
        }

        // Build the dialog
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        b.setTitle(R.string.link_expires_title);
        b.setView(dialogView);
        b.setPositiveButton(R.string.alert_dialog_ok, this);
        b.setNegativeButton(R.string.alert_dialog_cancel, this);

        return b.create();
    }

    /**
     * Calendar.set keeps the current time of day, and month is zero-based as CalendarView delivers
     * it. Checking the on-date option also brightens the calendar through onCheckedChanged.
     */
    void setSelectedDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        selectedDate = cal.getTimeInMillis();

        optionGroup.check(R.id.button_on_date);
    }
}

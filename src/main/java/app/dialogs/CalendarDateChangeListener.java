/*
 * Forwards each day the user picks in the calendar to the owning LinkExpireDialogFragment, which
 * stores it and switches to the on-date option.
 */
package app.dialogs;

import android.widget.CalendarView;

final class CalendarDateChangeListener implements CalendarView.OnDateChangeListener {

    final LinkExpireDialogFragment owner;

    CalendarDateChangeListener(LinkExpireDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        owner.setSelectedDate(year, month, dayOfMonth);
    }
}

/*
 * Makes setIndeterminate final while keeping the base behaviour and its synchronized lock on the
 * bar.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/*
Referenced android methods
1. ProgressBar - setIndeterminate
*/

public class StateControlledProgressBar extends ProgressBar {

    public StateControlledProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateControlledProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds the bar's monitor for the call, so switching modes is serialised with the bar's other
     * synchronized methods.
     */
    @Override
    public final synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
    }
}

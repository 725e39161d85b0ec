/*
 * Host callbacks of a two-button dialog, keyed by request code.
 */
package app.dialogs;

import android.os.Bundle;

public interface TwoButtonsResultListener {

    void onPositiveResult(int requestCode, Bundle arguments);

    void onNegativeClick(int requestCode);

}

/*
 * Receives the request code and the arguments of a confirmed message box.
 */
package app.dialogs;

import android.os.Bundle;

public interface MessageBoxResultListener {
    void onPositiveResult(int requestCode, Bundle arguments);
}

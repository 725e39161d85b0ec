/*
 * Callbacks the host of a text-entry dialog receives, keyed by request code.
 */
package app.dialogs;

public interface EditTextResultListener {
    void onTextEntered(int requestCode, String value);
    void onNegativeClick(int requestCode);

}

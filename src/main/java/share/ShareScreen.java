package share;

/**
 * A contact list screen that is told when the selection in its adapter changes.
 */
public interface ShareScreen {
    void onSelectionChanged();
}

package listeners;

/**
 * Told which option of a floating menu was picked; the id is the option's menu item id.
 */
public interface ItemSelectListener {
    /**
     * Called once per pick, with the picked option's menu item id.
     */
    void onItemSelected(long id);
}

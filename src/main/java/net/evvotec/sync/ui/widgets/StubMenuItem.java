/*
 * A MenuItem that stores only an id, which DoneClickListener builds to pass the tapped view's id
 * to an action-mode callback. Every other getter returns null, zero, the null character or false.
 * Every setter ignores its argument and returns null instead of the item, so a chained call such
 * as setTitle(x).setIcon(y) throws a NullPointerException. Code that receives this item should
 * call getItemId only.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

final class StubMenuItem implements MenuItem {
    private final int itemId;

    public StubMenuItem(int i) {
        this.itemId = i;
    }

    /**
     * The only meaningful value; it holds the clicked view's id.
     */
    public int getItemId() {
        return this.itemId;
    }

    /**
     * Group and order are both 0 for every instance, so neither can tell two stub items apart.
     */
    public int getGroupId() {
        return 0;
    }

    public int getOrder() {
        return 0;
    }

    /**
     * Like every setter here, it returns null rather than this item.
     */
    public MenuItem setTitle(int i) {
        return null;
    }

    public MenuItem setTitle(CharSequence charSequence) {
        return null;
    }

    public CharSequence getTitle() {
        return null;
    }

    public MenuItem setTitleCondensed(CharSequence charSequence) {
        return null;
    }

    public CharSequence getTitleCondensed() {
        return null;
    }

    public MenuItem setIcon(Drawable drawable) {
        return null;
    }

    public MenuItem setIcon(int i) {
        return null;
    }

    public Drawable getIcon() {
        return null;
    }

    public MenuItem setIntent(Intent intent) {
        return null;
    }

    public Intent getIntent() {
        return null;
    }

    public MenuItem setShortcut(char c, char c2) {
        return null;
    }

    public MenuItem setNumericShortcut(char c) {
        return null;
    }

    /**
     * Returns the null character, meaning no shortcut is set.
     */
    public char getNumericShortcut() {
        return '\0';
    }

    public MenuItem setAlphabeticShortcut(char c) {
        return null;
    }

    public char getAlphabeticShortcut() {
        return '\0';
    }

    public MenuItem setCheckable(boolean z) {
        return null;
    }

    public boolean isCheckable() {
        return false;
    }

    public MenuItem setChecked(boolean z) {
        return null;
    }

    public boolean isChecked() {
        return false;
    }

    public MenuItem setVisible(boolean z) {
        return null;
    }

    /**
     * Reports the item as not visible, and it is also not enabled, so a callback that checks these
     * flags before acting would skip it.
     */
    public boolean isVisible() {
        return false;
    }

    public MenuItem setEnabled(boolean z) {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean hasSubMenu() {
        return false;
    }

    /**
     * Matches hasSubMenu returning false.
     */
    public SubMenu getSubMenu() {
        return null;
    }

    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        return null;
    }

    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /**
     * Ignores the flags, so the item is never shown as an action.
     */
    public void setShowAsAction(int i) {
    }

    public MenuItem setShowAsActionFlags(int i) {
        return null;
    }

    public MenuItem setActionView(View view) {
        return null;
    }

    public MenuItem setActionView(int resId) {
        return null;
    }

    public View getActionView() {
        return null;
    }

    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    public ActionProvider getActionProvider() {
        return null;
    }

    /**
     * Action views never expand or collapse, so both calls report false.
     */
    public boolean expandActionView() {
        return false;
    }

    public boolean collapseActionView() {
        return false;
    }

    public boolean isActionViewExpanded() {
        return false;
    }

    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        return null;
    }
}

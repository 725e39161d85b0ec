package activities;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

/**
 * The host activity's toolbar, as the fragments see it: titles, menus inflated into the toolbar
 * and the drawer and tablet state. The boolean flag of the title and menu calls picks the main
 * toolbar (true) or the one of the content pane (false).
 */
public interface ActionModeHost {
    /**
     * The toolbar itself, for changes the other calls do not cover.
     */
    Toolbar getToolbar();

    void setTitle(String title, boolean isEmpty);

    void setTitleRes(int title, boolean isEmpty);

    void updateTitle(String title, boolean isEmpty, boolean active);

    /**
     * Clicks on the inflated items go to the listener; the returned menu lets the caller change
     * items afterwards.
     */
    Menu inflateMenu(int menuId, Toolbar.OnMenuItemClickListener listener, boolean isEmpty);

    Menu inflateActivityFeedMenu(Toolbar.OnMenuItemClickListener listener);

    boolean isTablet();

    boolean isContentVisible();

    boolean isDrawerLocked();

    void setDrawerLocked(boolean locked);
}

/*
 * Toggles the floating menu: the main button's selected state marks the menu as open, so a tap
 * collapses the menu when the button is selected and expands it otherwise.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

final class MenuButtonClickListener implements View.OnClickListener{
    final MenuFloatingButton instance;

    MenuButtonClickListener(MenuFloatingButton menuFloatingButton) {
        this.instance = menuFloatingButton;
    }

    @Override
    public final void onClick(View v) {
        if (MenuFloatingButton.getMenuButton(instance).isSelected()) {
            instance.collapse(true);
            return;
        }
        instance.expand();
    }
}

/*
 * A floating action button that opens a list of options. expand builds the list adapter from the
 * options given to setOptions, shows and animates the list, switches the icon, and makes the whole
 * layout clickable so that a tap outside the list collapses it. collapse undoes this, with or
 * without animation. onItemClick collapses the menu and passes the item id to the listener.
 * setOptions must come before the first expand, because the adapter is built only once.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.serverdata.sharesync.ui.R;
import animation.OptionsListAnimations;
import listeners.ItemSelectListener;

/* ### Referenced Android methods ###
1. FloatingActionButton - e
2. LayoutInflater - from
3. ListView - setAdapter
4. View - findViewById, setOnClickListener, setClickable, setFocusable, setVisibility, getVisibility, setSelected, getMeasuredHeight
*/

public class MenuFloatingButton extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ItemSelectListener itemListener;
    private ListView optionsList;
    private FloatingActionButton menuButton;
    /**
     * Filled by setOptions and turned into the adapter lazily on the first expand. Once that
     * adapter exists, later setOptions calls do not replace it.
     */
    private MenuItemData[] options;
    private MenuAdapter optionsAdapter;

    public MenuFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuFloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    static FloatingActionButton getMenuButton(MenuFloatingButton button) {
        return button.menuButton;
    }

    /**
     * Titles and icons are paired by index. iconRes must be at least as long as titles, or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    public final void setOptions(int[] titles, int[] iconRes, ItemSelectListener listener) {
        options = new MenuItemData[titles.length];
        for (int i = 0; i < titles.length; i++) {
            options[i] = new MenuItemData(titles[i], iconRes[i]);
        }
        itemListener = listener;
    }

    /**
     * The inflated layout replaces any existing children. The button is raised above the list in
     * drawing order, and the view starts collapsed without animation.
     */
    private void initView(Context context) {
        LayoutInflater l = LayoutInflater.from(context);
        View view = l.inflate(R.layout.menu_button_layout, this, false);
        removeAllViews();
        addView(view);

        menuButton = view.findViewById(R.id.menu_button);
        menuButton.bringToFront();

        optionsList = view.findViewById(R.id.options_list);

        menuButton.setOnClickListener(new MenuButtonClickListener(this));
        collapse(false);
    }

    /**
     * With anim false the list is hidden at once; with true, hiding is left to the animation
     * helper, which is given the button height. Dropping the click listener and clickability stops
     * the layout from consuming taps while collapsed.
     */
    public final void collapse(boolean anim) {
        if (anim) {
            OptionsListAnimations.animateOptionsList(menuButton.getMeasuredHeight(), optionsList, false);
        } else {
            optionsList.setVisibility(View.GONE);
        }

        // drawable resource for the collapsed state
        menuButton.setIcon(2131231187);
        menuButton.setSelected(false);
        setOnClickListener(null);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * The adapter is set again on every expand. If no options were ever given, it stays null and
     * the list shows nothing.
     */
    public final void expand() {
        if (optionsAdapter == null && options != null) {
            optionsAdapter = new MenuAdapter(this, options, getContext());
        }
        optionsList.setAdapter(optionsAdapter);
        optionsList.setVisibility(View.VISIBLE);
        OptionsListAnimations.animateOptionsList(menuButton.getMeasuredHeight(), optionsList, true);
        // drawable resource for the expanded state
        menuButton.setIcon(2131230932);
        menuButton.setSelected(true);
        setOnClickListener(this);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Tells the caller whether anything was open. Only a visible list is collapsed, with
     * animation.
     */
    public final boolean collapseIfOpen() {
        boolean shown = optionsList.getVisibility() == View.VISIBLE;
        if (shown) {
            collapse(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * This listener is registered on the layout only while expanded, so a tap on the surrounding
     * area closes the menu.
     */
    @Override
    public final void onClick(View v) {
        collapse(true);
    }

    /**
     * Nothing happens when no listener is set. Otherwise the list closes first, and then the item
     * id, not its position, is passed on.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        if (itemListener != null) {
            collapse(true);
            itemListener.onItemSelected(id);
        }
    }
}

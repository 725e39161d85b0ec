package app.ui.lists;

import android.text.TextWatcher;

import listeners.LoadMoreListener;
import share.ShareScreen;

/**
 * A contact search tab: its search box text, its paged loading and the selection in its list.
 */
public interface SearchHandler extends TextWatcher, LoadMoreListener, ShareScreen {
}

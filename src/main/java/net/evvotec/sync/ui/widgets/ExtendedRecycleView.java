/*
 * Asks a LoadMoreListener for more data when scrolling nears the end of a linear list, and keeps
 * one data observer registered on whichever adapter is current. setLayoutManager caches the
 * manager only when it is a LinearLayoutManager. onScrolled compares that manager's last visible
 * position with the adapter's item count.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.LoadMoreListener;

/* ### Referenced Android methods ###
1. RecyclerView - getAdapter, setLayoutManager, d0, setAdapter
2. RecyclerView.Adapter - registerAdapterDataObserver, unregisterAdapterDataObserver
*/

public class ExtendedRecycleView extends RecyclerView{

    public static final int DEFAULT_VALUE = 0;
    /**
     * Created once per view and moved from adapter to adapter by setAdapter.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver;
    private LoadMoreListener loadMoreListener;
    /**
     * Null unless the current layout manager is linear, which switches the load-more check off.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    public ExtendedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapterObserver = new ExtendedRecycleViewObserver(this);
    }

    public ExtendedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapterObserver = new ExtendedRecycleViewObserver(this);
    }

    public final void setLoadMoreListener(LoadMoreListener l) {
        loadMoreListener = l;
    }

    /**
     * With 20 items, the listener fires once the last visible position reaches 18. It fires again
     * on every later scroll event while that still holds.
     */
    @Override
    public final void onScrolled(int dx, int dy){
        // ask for more items once the layout manager's position is within two of the item count
        if (loadMoreListener != null && layoutManager != null && getAdapter() != null &&
            layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 2){
            loadMoreListener.onDataLoaded();
        }
    }

    /**
     * The previous adapter is unregistered before the new one is stored, so the observer sits on
     * at most one adapter. Passing null only unregisters. Setting the same adapter again
     * unregisters it and registers it once more.
     */
    @Override
    public final void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public final void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof LinearLayoutManager){
            layoutManager = (LinearLayoutManager) layout;
        } else{
            layoutManager = null;
        }
    }

}

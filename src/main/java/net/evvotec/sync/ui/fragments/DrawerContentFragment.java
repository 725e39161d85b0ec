/*
 * Hosts the navigation drawer's list: a user-info header followed by ten items built from resource
 * arrays, plus a badge count on one item and on the action bar's home indicator. In
 * onActivityCreated the fragment checks whether its parent view is a DrawerLayout or a
 * SlidingPaneExtended and creates a FragmentDrawerToggle for it. That toggle calls back into
 * updateDrawerPosition while the drawer moves. The activity it attaches to must implement
 * UploadProgressCallback, which receives slide progress, item clicks and drawer events. The fields
 * are filled in lifecycle order (onAttach, onViewCreated, onActivityCreated, onCreateOptionsMenu),
 * and every public method checks for a null toggle, layout or pane before using it.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.util.ArrayList;

import sync.cache.SyncCache;
import app.feed.UploadProgressCallback;
import app.ui.lists.DrawerAdapter;
import lists.DrawerItem;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.widgets.actionbar.SlidingPaneExtended;

public class DrawerContentFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnLayoutChangeListener {
    public static final int DEFAULT_POSITION = 0;
    private UploadProgressCallback callback;
    private boolean isTablet;
    private FragmentDrawerToggle drawerToggle;
    private SlidingPaneExtended slidingPane;
    private DrawerAdapter adapter;
    private DrawerItem badgeItem;
    private DrawerLayout drawerLayout;
    private ListView listView;
    private ActionBar actionBar;
    private View userInfoView;

    public DrawerContentFragment() {
    }

    static UploadProgressCallback getCallback(DrawerContentFragment fragment) {
        return fragment.callback;
    }

    static boolean isTablet(DrawerContentFragment fragment) {
        return fragment.isTablet;
    }

    // On tablets the list is shifted by the header height while the drawer slides.
    static void updateDrawerPosition(DrawerContentFragment drawerContentFragment, float offset, boolean opening) {
        if (drawerContentFragment.callback != null) {
            drawerContentFragment.callback.onProgress(offset);
        }
        if (drawerContentFragment.isTablet && drawerContentFragment.listView != null && drawerContentFragment.userInfoView != null) {
            drawerContentFragment.listView.setTranslationY((offset - 1.0f) * (float) drawerContentFragment.userInfoView.getMeasuredHeight());
            if (offset == 1.0f && !opening || offset == 0.0f && opening) {
                View parent = (View)drawerContentFragment.listView.getParent();
                ViewGroup.LayoutParams layout = drawerContentFragment.listView.getLayoutParams();
                // A parent that has not been measured reports 0, and resizing from that would
                // collapse the list.
                if (parent.getMeasuredHeight() > 0) {
                    int height = offset < 1.0f ? parent.getMeasuredHeight() + drawerContentFragment.userInfoView.getMeasuredHeight() : parent.getMeasuredHeight();
                    layout.height = height;
                    drawerContentFragment.listView.setLayoutParams(layout);
                }
            }
        }
    }

    public void closeDrawer() {
        if (this.drawerToggle != null) {
            this.drawerToggle.closeDrawer();
        }
    }

    /**
     * Returns true only when this call actually closed the drawer, so a caller such as a back
     * handler can tell whether the event was consumed.
     */
    public boolean closeDrawerIfOpen() {
        if (this.drawerToggle != null && this.drawerToggle.isDrawerOpen()) {
            this.drawerToggle.closeDrawer();
            return true;
        }
        return false;
    }

    public void setDrawerEnabled(boolean enabled) {
        if (this.drawerLayout != null) {
            // DrawerLayout lock mode 1 is locked-closed and 0 is unlocked; gravity 3 is left and 5
            // is right. Passing true locks both edges closed, and passing false unlocks them. The
            // same flag goes to the pane's swipe lock and to the toggle.
            this.drawerLayout.setDrawerLockMode(enabled ? 1 : 0, 3);
            this.drawerLayout.setDrawerLockMode(enabled ? 1 : 0, 5);
        } else if (this.slidingPane != null) {
            this.slidingPane.setSwipeLocked(enabled);
        }
        if (this.drawerToggle != null) {
            this.drawerToggle.setLocked(enabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = this.getView();
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        if (view != null && activity != null) {
            // Only a DrawerLayout or SlidingPaneLayout parent gets a toggle. Under any other
            // parent drawerToggle stays null, and the drawer methods do nothing. A
            // SlidingPaneLayout parent must be a SlidingPaneExtended, or the cast throws.
            if (view.getParent() instanceof DrawerLayout) {
                this.drawerLayout = (DrawerLayout)view.getParent();
                this.drawerToggle = new FragmentDrawerToggle(this, activity, this.drawerLayout);
                this.drawerLayout.setDrawerListener(this.drawerToggle);
            } else if (view.getParent() instanceof SlidingPaneLayout) {
                this.slidingPane = (SlidingPaneExtended)view.getParent();
                this.drawerToggle = new FragmentDrawerToggle(this, activity, this.slidingPane);
                this.slidingPane.setPanelSlideListener(this.drawerToggle);
            }
        }
        // Runs even without a toggle. On tablets, FragmentDrawerToggle.syncState opens the drawer
        // and sets the initial list offset.
        this.syncDrawerToggle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context must implement UploadProgressCallback. A failed cast is rethrown with a
            // message naming the context. The tablet flag is read only when the cast succeeds.
            this.callback = (UploadProgressCallback)context;
            this.isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DrawerContentFragment.DrawerCallback interface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged();
        }
        // Closes the tablet drawer after a configuration change. A later syncState reopens it.
        if (this.isTablet) {
            this.closeDrawer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        if (activity != null) {
            // Cached here because updateNotificationCount only redraws the home indicator once an
            // action bar is known.
            this.actionBar = activity.getSupportActionBar();
            if (this.actionBar != null) {
                this.actionBar.setDisplayShowHomeEnabled(true);
                this.actionBar.setDisplayHomeAsUpEnabled(true);
            }
            this.updateNotificationCount();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.callback != null) {
            this.closeDrawer();
            this.callback.onError(position);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.callback != null) {
            this.callback.onProgress(1.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.drawerToggle != null) {
            return this.drawerToggle.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.getView() != null) {
            View parent = (View)this.getView().getParent();
            if (parent != null && parent instanceof SlidingPaneExtended) {
                parent.removeOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getView() != null) {
            View parent = (View)this.getView().getParent();
            if (parent != null && parent instanceof SlidingPaneExtended) {
                parent.addOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = view.getContext();
        TypedArray icons = ctx.getResources().obtainTypedArray(R.array.drawer_icons);
        String[] titles = ctx.getResources().getStringArray(R.array.drawer_titles);
        ArrayList<DrawerItem> navDrawerItems = new ArrayList<>();
        int i = 0;
        DrawerItem item;
        // Exactly ten items are built, so both resource arrays need at least ten entries or
        // titles[i] throws. A missing icon resolves to -1. Item 7 gets true as its third
        // constructor argument. Item 8 is kept as badgeItem so updateNotificationCount can change
        // its count later.
        while (i < 10) {
            item = new DrawerItem(titles[i], icons.getResourceId(i, -1), i == 7);
            if (i == 8) {
                this.badgeItem = item;
            }
            navDrawerItems.add(item);
            ++i;
        }
        // Releases the TypedArray once all resource ids have been copied out.
        icons.recycle();
        this.adapter = new DrawerAdapter(ctx, navDrawerItems);
        this.listView = (ListView)view.findViewById(R.id.list);
        this.userInfoView = LayoutInflater.from(view.getContext()).inflate(R.layout.drawer_user_info, this.listView, false);
        ((TextView)this.userInfoView.findViewById(R.id.name)).setText(SyncCache.getInstance().getAccountId());
        ((TextView)this.userInfoView.findViewById(R.id.email)).setText(SyncAppManager.getInstance().getRootPath());
        // The header is added before setAdapter and is not selectable (false), so taps on it do
        // not reach onItemClick.
        this.listView.addHeaderView(this.userInfoView, null, false);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    public void setDrawerEnabledAnimated(boolean animated, boolean enabled) {
        if (this.drawerLayout != null) {
            this.drawerLayout.setDrawerLockMode(enabled ? 1 : 0, 3);
            this.drawerLayout.setDrawerLockMode(enabled ? 1 : 0, 5);
        } else if (this.slidingPane != null) {
            this.slidingPane.setSwipeLocked(enabled);
        }
        if (this.drawerToggle != null) {
            this.drawerToggle.setLockedAnimated(animated, enabled);
        }
    }

    /**
     * Only valid after onViewCreated has set listView. The position counts the header row, just as
     * onItemClick positions do.
     */
    public void setCheckedItem(int position) {
        this.listView.setItemChecked(position, true);
    }

    public void syncDrawerToggle() {
        if (this.drawerToggle != null) {
            this.drawerToggle.syncState();
        }
    }

    public void updateNotificationCount() {
        // The badge count is the number of listeners registered with SyncCache. For example, 3
        // listeners show 3 on drawer item 8 and on the home indicator.
        int unreadCount = SyncCache.getInstance().getListeners().size();
        if (this.badgeItem != null) {
            this.badgeItem.setBadgeCount(unreadCount);
            this.adapter.notifyDataSetChanged();
        }
        if (this.actionBar != null) {
            if (unreadCount == 0) {
                // A count of zero passes null, which drops the custom counter image from the home
                // indicator.
                this.actionBar.setHomeAsUpIndicator(null);
            } else {
                // Draw the counter layout into a bitmap so it can be shown as a drawable
                LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService("layout_inflater");
                View notificationCounter = inflater.inflate(R.layout.view_notification_counter, null);
                TextView counterLabel = (TextView)notificationCounter.findViewById(R.id.counter);
                counterLabel.setText(String.valueOf(unreadCount));
                // First pass: -2 is WRAP_CONTENT and mode 0 is UNSPECIFIED, so the counter view
                // measures itself at its natural size. The second pass fixes that size with mode
                // 1073741824, which is EXACTLY, and then lays the view out at the origin. The view
                // is never attached to a window, so without these steps it would have no size to
                // draw into the ARGB_8888 bitmap.
                int size = View.MeasureSpec.makeMeasureSpec(-2, 0);
                notificationCounter.measure(size, size);
                Resources resources = this.getResources();
                int width = notificationCounter.getMeasuredWidth();
                int height = notificationCounter.getMeasuredHeight();
                notificationCounter.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
                notificationCounter.layout(0, 0, width, height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                notificationCounter.draw(canvas);
                BitmapDrawable d = new BitmapDrawable(resources, bitmap);
                this.actionBar.setHomeAsUpIndicator(d);
            }
        }
    }
}

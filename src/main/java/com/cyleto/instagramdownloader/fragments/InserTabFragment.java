/*
 * Shows a tabbed list of users by category. Each category's list is fetched from a remote endpoint
 * once and then cached by tab index. Selecting a tab calls loadTab, which either redraws from
 * cachedLists or sends a UserDataRequest whose reply comes back through onSuccess or onError. The
 * single `items` list is refilled in place and shown by the adapter after notifyDataSetChanged. A
 * ContentObserver on the stored-user URI keeps a count on a toolbar action view, and adapter
 * events animate a drawable between a row and that view's window position, captured after layout.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.MyInserActivity;
import com.cyleto.instagramdownloader.activity.SearchInserActivity;
import com.cyleto.instagramdownloader.adapter.SearchInserAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.ContactDialog;
import com.cyleto.instagramdownloader.control.UserDataRequest;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaGroup;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.Logger;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InserTabFragment extends WithAnimFragmentBase implements ResultCallback<MediaGroup> {
    protected View rootView;
    protected FastScrollRecyclerView recyclerView;
    protected SearchInserAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected List<MediaItem> items;
    private TabLayout tabLayout;
    /**
     * Per-tab results keyed by tab position, written only in onSuccess and never removed. Once a
     * tab's reply is stored, later selections of that tab are served from here with no request.
     */
    private HashMap<Integer, List<MediaItem>> cachedLists;
    private DownloadMediaListener listener;
    /**
     * tabTitles and tabTypes are parallel arrays: position i is both the tab label and the
     * userType sent for that tab. They must keep the same length and order, since loadTab indexes
     * tabTypes by tab position.
     */
    private final String[] tabTitles = {"ins热门", "韩国", "欧美", "中国", "体育", "摄影师", "旅行", "时尚", "其它"};
    private final String[] tabTypes = {"48", "8", "42", "9", "54", "45", "59", "43", "-1"};
    private FloatingActionButton feedBackButton;
    private SearchView searchView;
    private MenuItem myInserItem;
    /**
     * Row count of the stored-user content URI. It is set in onCreateView and again by the
     * observer, and shown by updateMyInserCount.
     */
    private int itemCount = 0;
    private TextView myInserCountView;

    /**
     * Window coordinates of the my-users action view, filled by the layout listener in onCreate.
     * It is one end of each startFlight animation and stays {0,0} until that view has been laid
     * out.
     */
    private int[] location = new int[2];

    public static InserTabFragment newInstance(BaseActivity activity, DownloadMediaListener listener) {
        InserTabFragment fragment = new InserTabFragment();
        // The listener must be set before onCreateView, which hands it to the adapter's
        // constructor.
        fragment.listener = listener;

        return fragment;
    }

    private void updateMyInserCount() {
        // myInserCountView is null until onCreateOptionsMenu builds the action view. Count changes
        // before then are kept in itemCount and shown when the menu calls this.
        if (myInserCountView != null) {
            myInserCountView.setText(itemCount + "");
        }
    }

    private void replaceItems(List<MediaItem> data) {
        // Refills the same list object that was passed to the adapter's constructor, rather than
        // assigning a new list to items.
        items.clear();

        for (int i = 0; i < data.size(); ++i) {
            items.add(data.get(i));
        }
    }

    private void showFeedbackDialog() {
        String message = getString(R.string.dlg_msg_feedback);
        ContactDialog.showContactDialog(getActivity(), message);
    }

    /**
     * A cache hit shows at once. A miss clears the list, then requests the tab. The reply is
     * matched back to its tab in onSuccess. index must be within 0..8 to address tabTypes.
     */
    public void loadTab(int index) {
        List<MediaItem> data = cachedLists.get(index);
        // On a miss, the visible rows are cleared first, so the previous tab's users are not shown
        // while the request is pending.
        if (data == null) {
            items.clear();
            adapter.notifyDataSetChanged();
            // The request gets the tab index and the ids already stored. onSuccess reads the
            // reply's tabIndex to decide where to cache it.
            BaseResponseHandler<MediaGroup> request = new UserDataRequest(getContext(), index, insertedIds);
            request.setCallback(this);
            Map<String, String> params = new HashMap<>();
            params.put("act", "getUserList");
            params.put("userType", tabTypes[index]);
            request.requestGet(AppConfig.ApiUrls.insUserUrl, params, "InserTabFragment");
            adapter.showLoadingFooter();
        } else {
            // Example: returning to tab 2 after its reply arrived refills items from
            // cachedLists.get(2) and hides the footer, with no network call.
            replaceItems(cachedLists.get(index));

            adapter.notifyDataSetChanged();
            adapter.hideFooter();
        }
    }

    @Override
    public void onSuccess(MediaGroup data, String message) {
        // A null payload is ignored. The loading footer stays shown and nothing is cached, so the
        // next selection of that tab sends a new request.
        if (data == null)
            return;

        // data.tabIndex is used as the tab index here, so a reply is cached under the tab that asked
        // for it even if the user has since moved on.
        cachedLists.put(data.tabIndex, data.items);

        // only update UI when still on the same tab
        if (tabLayout.getSelectedTabPosition() == data.tabIndex) {
            replaceItems(data.items);
            adapter.notifyDataSetChanged();
            adapter.hideFooter();
        }
    }

    @Override
    public void onError(String code, String error) {
        // Nothing is cached on error, so selecting the tab again retries. If Snackbar.make throws,
        // hideFooter is skipped as well.
        try {
            Snackbar.make(tabLayout, error, Snackbar.LENGTH_LONG).show();
            adapter.hideFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The listener stays registered across layout passes until the action view can be found.
        // Then it records the view's position and removes itself, ignoring any exception from the
        // removal.
        final ViewTreeObserver viewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View view = getActivity().findViewById(R.id.action_myinsers);
                if (view != null) {
                    view.getLocationInWindow(location);

                    try {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // With notifyForDescendants set to true, changes to URIs under CONTENT_URI also reach the
        // observer. This registration is paired with the unregister in onDestroy.
        getContext().getContentResolver().registerContentObserver(InserContract.CONTENT_URI, true, observer);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_insers, menu);

        // The item gets a custom action view, and an action view does not route its clicks to
        // onOptionsItemSelected. That is why the click opening MyInserActivity is set on the view
        // directly.
        final MenuItem myInsersItem = menu.findItem(R.id.action_myinsers);
        MenuItemCompat.setActionView(myInsersItem, R.layout.menu_item_myinser);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(myInsersItem);
        myInsersItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyInserActivity.class);
                getContext().startActivity(intent);
            }
        });

        // The count TextView is looked up inside the inflated action layout. It is then filled
        // right away with the count already known from onCreateView or the observer.
        myInserCountView = notifCount.findViewById(R.id.txtMyinserCount);
        updateMyInserCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuse existing rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_insertab, container, false);

            cachedLists = new HashMap<>();

            recyclerView = rootView.findViewById(R.id.recyclerView);

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            items = new ArrayList<>();
            adapter = new SearchInserAdapter(getContext(), items, listener);
            adapter.setListener(new SearchInserAdapter.OnInserChangeListener() {
                @Override
                public void onInserChanged(int position, Drawable drawable, int[] location, int type) {
                    // Type 1 flies the drawable from the row's location to the action view, and
                    // type 2 flies it back. Any other type only refreshes the shown count.
                    if (type == 1) {
                        startFlight(drawable, location, InserTabFragment.this.location);
                    } else if (type == 2) {
                        startFlight(drawable, InserTabFragment.this.location, location);
                    }

                    updateMyInserCount();
                }
            });

            recyclerView.setAdapter(adapter);

            tabLayout = rootView.findViewById(R.id.tabs);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // Tabs are added before the selection listener is attached, so adding them never calls
            // loadTab. Tab 0 is loaded explicitly below.
            for (String title : tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(title));
            }

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    loadTab(tab.getPosition());

                    if (myInserItem != null) {
                        searchView.setQuery("", false);
                        searchView.setQueryHint(tabTitles[tabLayout.getSelectedTabPosition()]);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            feedBackButton = rootView.findViewById(R.id.fabFeedBack);
            feedBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFeedbackDialog();
                }
            });

            // Reads the stored user ids once, before the first request, to seed itemCount and
            // insertedIds. The observer later updates itemCount but not insertedIds.
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cur = null;

            try {
                cur = resolver.query(InserContract.CONTENT_URI, new String[]{InserContract.COLUMN_USER_ID}, "", null, "");
                if (cur != null) {
                    itemCount = cur.getCount();

                    while (cur.moveToNext()) {
                        insertedIds.add(cur.getInt(cur.getColumnIndex(InserContract.COLUMN_USER_ID)));
                    }

                    Logger.log("before close isClosed>>>>" + cur + ">>>size>>>" + cur.isClosed());
                    Logger.log("before close>>>>" + cur + ">>>size>>>" + cur.getCount());
                    cur.close();
                    Logger.log("after close>>>>" + cur + ">>>size>>>" + cur.getCount());
                    Logger.log("after close isClosed>>>>" + cur + ">>>size>>>" + cur.isClosed());
                } else {
                    itemCount = 0;
                }

                // Called after the cursor loop, so the first tab's request already carries the
                // full insertedIds list.
                loadTab(0);
            } finally {
                // The finally block closes the cursor even if the query or the loop throws.
                if (cur != null) {
                    cur.close();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; the my-users item uses the click listener on its
        // action view.
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent(getContext(), SearchInserActivity.class);
                getContext().startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing begun in onResume under the same class-name key.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    /**
     * Ids of users already stored, read from the content provider in onCreateView and passed to
     * each UserDataRequest.
     */
    private ArrayList<Integer> insertedIds = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. onChange
     * then runs on that thread and can touch views.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Recounts every row on each change and refreshes the badge. The adapter is notified
            // so its rows can redraw against the new stored set.
            Cursor c = getContext().getContentResolver().query(
                    InserContract.CONTENT_URI, new String[]{InserContract.COLUMN_ID}, "", null, "");
            if (c != null) {
                itemCount = c.getCount();
                c.close();
            } else {
                itemCount = 0;
            }

            updateMyInserCount();

            adapter.notifyDataSetChanged();
        }
    };

}

/*
 * Hosts the search screen: a tab bar whose first three tabs swap a user-result, a tag-result and a
 * history fragment into R.id.fragment_container, and whose fourth tab launches InsersActivity. The
 * toolbar SearchView sends each non-blank submitted query to the result fragment of the selected
 * tab, then records it with a user or tag type through the search history content provider.
 * Clicking a history entry selects the matching tab and resubmits its text through the same
 * SearchView, so it follows the normal submit path. The menu code reads tabLayout and the child
 * fragments, so it depends on onCreateView having built them first.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.InsersActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.SwitchContentFragmentBase;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.umeng.analytics.MobclickAgent;

public class SearchFragment extends SwitchContentFragmentBase {

    private TabLayout tabLayout;


    /**
     * Inflated once and kept; later onCreateView calls return it unchanged, together with the
     * child fragments and tabs created alongside it.
     */
    protected View rootView;

    private BaseActivity activity;


    private SearchResultUserFragment userFragment;
    private SearchResultTagFragment tagFragment;
    private SearchHisFragment historyFragment;

    private SearchView searchView;
    private MenuItem searchItem;
    private DownloadMediaListener mediaListener;
    /**
     * Trimmed text of the last query change, put back into the SearchView without submitting
     * whenever the options menu is rebuilt.
     */
    private String query = "";

    /**
     * Position of the last selected content tab (0 to 2); tab 3 never stores itself here, so this
     * is the tab reselected after InsersActivity is launched.
     */
    private int selectedTab = 0;


    /**
     * Read only in onCreateOptionsMenu, so setHideSearchIcon takes effect on the next menu
     * creation.
     */
    private boolean hideSearchIcon = false;

    /**
     * The activity and listener are assigned straight to fields, not through arguments, so only
     * instances built by this method carry them; the listener is handed on to both result
     * fragments.
     */
    public static SearchFragment newInstance(BaseActivity activity, DownloadMediaListener mediaListener) {
        SearchFragment fragment = new SearchFragment();
        fragment.activity = activity;
        fragment.mediaListener = mediaListener;
        return fragment;
    }

    // Refreshes the timestamp of an existing history entry, or inserts a new one.
    private void saveSearchHistory(String name, int type) {
        // Looks up rows with the same keyword and type; the type int becomes a string because
        // selection arguments are strings. Saving "cats" as a tag twice inserts one row, then only
        // refreshes its TIME, so entries stay unique per keyword and type. If the query returns a
        // null cursor, nothing is written.
        ContentResolver aContentResolver = getActivity().getContentResolver();
        Cursor c = aContentResolver.query(SearchHistoryContract.CONTENT_URI,
                new String[]{SearchHistoryContract.AUTO_ID},
                SearchHistoryContract.KEYWORD + " = ?  AND " + SearchHistoryContract.TYPE + " = ?  ",
                new String[]{name, type + ""}, "");
        ContentValues values = new ContentValues();
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Logger.log("c.getColumnIndex(SearchHisDB.AUTO_ID)>>" + c.getColumnIndex(SearchHistoryContract.AUTO_ID));
                Logger.log("c.getInt(c.getColumnIndex(SearchHisDB.AUTO_ID))>>" + c.getInt(c.getColumnIndex(SearchHistoryContract.AUTO_ID)));
                values.put(SearchHistoryContract.TIME, System.currentTimeMillis());
                // Only the first matching row's AUTO_ID is used for the update.
                aContentResolver.update(SearchHistoryContract.CONTENT_URI, values,
                        SearchHistoryContract.AUTO_ID + " = ? ",
                        new String[]{c.getInt(c.getColumnIndex(SearchHistoryContract.AUTO_ID)) + ""});
            } else {
                values.put(SearchHistoryContract.KEYWORD, name);
                values.put(SearchHistoryContract.TYPE, type);
                values.put(SearchHistoryContract.TIME, System.currentTimeMillis());
                aContentResolver.insert(SearchHistoryContract.CONTENT_URI, values);
            }
            c.close();
        }
    }

    public void setHideSearchIcon(boolean hide) {
        hideSearchIcon = hide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            // Inflates with the activity's inflater rather than the one passed in; the menu must
            // contain R.id.action_search with a SearchView action view, which the cast below
            // expects.
            getActivity().getMenuInflater().inflate(R.menu.menu_find, menu);
            searchItem = menu.findItem(R.id.action_search);
            // Expanding the action view keeps the search field open instead of showing only an
            // icon.
            searchItem.expandActionView();
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                    Context.SEARCH_SERVICE);
            searchView = (SearchView) searchItem.getActionView();
            if (hideSearchIcon) {
                // The magnifier is detached from its parent view, and iconified-by-default is
                // turned off so the field stays expanded without it.
                ImageView icon = searchView.findViewById(R.id.search_mag_icon);
                ((ViewGroup) icon.getParent()).removeView(icon);
                searchView.setIconifiedByDefault(false);
            }
            searchView.setQuery(query, false);
            // Chooses the hint by selected tab: 0 and 1 format search_hint with the user or tag
            // label and show the item; tab 2 hides the search item and reloads the history list,
            // which needs the history fragment's view to exist because loadHistory uses its
            // adapter.
            if (tabLayout.getSelectedTabPosition() == 0) {
                searchView.setQueryHint(getString(R.string.search_hint, getString(R.string.search_tab_user)));
                searchItem.setVisible(true);

            } else if (tabLayout.getSelectedTabPosition() == 1) {
                searchView.setQueryHint(getString(R.string.search_hint, getString(R.string.search_tab_tag)));
                searchItem.setVisible(true);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                historyFragment.loadHistory();
                searchItem.setVisible(false);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Toast.makeText(getContext(), query, Toast.LENGTH_LONG).show();
                    // Blank or whitespace-only queries still show in the toast but are neither
                    // searched nor saved; the trimmed text is what both the result fragment and
                    // the history receive.
                    if (!query.trim().equals("")) {
                        // Defaults to the user type, so a submit while a tab other than 0 or 1 is
                        // selected runs no search but is still saved as a user entry.
                        int type = SearchHistoryContract.TYPE_USER;
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            userFragment.search(query.trim());
                            type = SearchHistoryContract.TYPE_USER;
                        } else if (tabLayout.getSelectedTabPosition() == 1) {
                            tagFragment.search(query.trim());
                            type = SearchHistoryContract.TYPE_TAG;
                        }
                        saveSearchHistory(query.trim(), type);
                    }
                    // Returning false leaves the SearchView's own submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Keeps the text current so it survives the menu being rebuilt.
                    query = newText.trim();
                    return false;
                }
            });
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and child fragments are built only on the first call; returning the cached view
        // keeps the same fragments and tab state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            tagFragment = SearchResultTagFragment.newInstance(getActivity(), mediaListener);
            userFragment = SearchResultUserFragment.newInstance(getActivity(), mediaListener);
            // History clicks come back here with the saved keyword and its type.
            historyFragment = SearchHisFragment.newInstance(new
                    SearchHisFragment.OnHistoryClickListener() {
                        @Override
                        public void onHistoryClick(String text, int type) {
                            // The tab is selected before the query is submitted because
                            // onQueryTextSubmit reads the selected tab to pick the result fragment
                            // and history type; types other than user or tag leave the tab
                            // unchanged.
                            if (type == SearchHistoryContract.TYPE_USER) {
                                tabLayout.getTabAt(0).select();
                            } else if (type == SearchHistoryContract.TYPE_TAG) {
                                tabLayout.getTabAt(1).select();
                            }
                            // Passing true submits, so the search runs and the entry's timestamp
                            // is refreshed through saveSearchHistory.
                            searchView.setQuery(text, true);
                        }
                    });

            tabLayout = rootView.findViewById(R.id.tabs);
            // The listener is set before any tab is added, so selections made while the tabs are
            // built already switch content.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Logger.log("onTabSelected>>>" + tab.getPosition());

                    // The fourth tab opens a separate activity and restores the previous tab
                    if (tab.getPosition() == 3) {
                        Intent intent = new Intent(getActivity(), InsersActivity.class);
                        getActivity().startActivity(intent);
                        // Reselecting the stored tab fires onTabSelected again for it; for
                        // example, from tab 1, tapping tab 3 starts the activity, then tab 1 is
                        // selected and tagFragment is switched in again.
                        tabLayout.getTabAt(selectedTab).select();
                    } else {
                        selectedTab = tab.getPosition();
                        if (tab.getPosition() == 0) {
                            // switchContent moves from currentFragment, kept by the base class, to
                            // the chosen child inside R.id.fragment_container.
                            switchContent(currentFragment, userFragment, R.id.fragment_container);
                        } else if (tab.getPosition() == 1) {
                            switchContent(currentFragment, tagFragment, R.id.fragment_container);
                        } else if (tab.getPosition() == 2) {
                            switchContent(currentFragment, historyFragment, R.id.fragment_container);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The order of these four calls fixes the positions 0 to 3 that the tab listener, the
            // menu code and the history click handler test.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_user)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_tag)));
            tabLayout.addTab(
                    tabLayout.newTab().setText(getString(R.string.search_tab_searchhis)));
            tabLayout.addTab(
                    tabLayout.newTab().setText(getString(R.string.toolbar_title_inser)));

            // Forces the user tab as the starting tab; any exception is logged and swallowed so
            // the view is still returned.
            try {
                tabLayout.getTabAt(0).select();
                Logger.log("tabLayout.getTabAt(0).select()>>>");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("tabLayout.getTabAt(0).select()>ExceptionException>>" + e.toString());
            }

        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, reporting this page to the analytics SDK under the
        // class name.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

}

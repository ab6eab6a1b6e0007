/*
 * Lists saved search keywords from the search history content provider, newest first, and passes
 * clicks on them to the OnHistoryClickListener given to newInstance. Each row is packed into a
 * NamedSize: the keyword as name, the type as width and the row id as height. SearchFragment calls
 * loadHistory when its history tab is shown; that call uses the adapter, so onCreateView must have
 * run first.
 */
package com.cyleto.instagramdownloader.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.SearchHistoryAdapter;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.models.NamedSize;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchHisFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SearchHistoryAdapter adapter;
    protected View rootView;

    private OnHistoryClickListener listener;


    /**
     * Filled in place by loadHistory and given to the adapter in onCreateView, so both refer to
     * the same list object.
     */
    protected List<NamedSize> items = new ArrayList<>();


    public static SearchHisFragment newInstance(OnHistoryClickListener listener) {
        SearchHisFragment fragment = new SearchHisFragment();
        fragment.listener = listener;
        return fragment;
    }

    // Reloads the history entries, newest first.
    public void loadHistory() {
        // Cleared first so each call rebuilds the list from the provider rather than appending to
        // it.
        items.clear();
        adapter.showLoadingFooter();
        // Requests all columns ordered by TIME descending; a null cursor leaves the list empty.
        Cursor c = getActivity().getContentResolver().query(SearchHistoryContract.CONTENT_URI, null, null, null, SearchHistoryContract.TIME + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                NamedSize item = new NamedSize();
                item.setName(c.getString(c.getColumnIndex(SearchHistoryContract.KEYWORD)));
                // Here NamedSize's width and height hold the history type and AUTO_ID, not sizes.
                item.setWidth(c.getInt(c.getColumnIndex(SearchHistoryContract.TYPE)));
                item.setHeight(
                        c.getInt(c.getColumnIndex(SearchHistoryContract.AUTO_ID)));
                items.add(item);
            }
            c.close();
        }
        adapter.hideFooter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built once; it inflates the same list layout the user-result fragment uses.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_searchresultuser, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            adapter = new SearchHistoryAdapter((BaseActivity) getActivity(), items, listener);

            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Receives the clicked entry's keyword and its type.
     */
    public interface OnHistoryClickListener {
        public void onHistoryClick(String text, int type);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reported to the analytics SDK, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());

    }
}

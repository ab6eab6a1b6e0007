/*
 * Hosts either the recommendation page or the search page in one container, choosing by whether
 * AccountHelper reports a login. Both child fragments are built once in onCreateView along with
 * the cached view, and menu visibility set on this fragment is passed on to them.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.SwitchContentFragmentBase;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.util.Logger;

public class FindParentFragement extends SwitchContentFragmentBase {

    protected View view;
    private BaseActivity activity;
    private SearchFragment searchFragment;
    private RecommendFragment recommendFragment;
    private DownloadMediaListener mediaListener;

    public static FindParentFragement newInstance(BaseActivity activity, DownloadMediaListener mediaListener) {
        FindParentFragement fragment = new FindParentFragement();
        fragment.activity = activity;
        fragment.mediaListener = mediaListener;
        return fragment;
    }



    /**
     * Can be called again after a login change; it swaps currentFragment for the child that
     * matches the current state in fragment_container.
     */
    public void switchContent() {
        Logger.log("LoginHander.isLogined(mActivity)>>>" + AccountHelper.isLoggedIn(activity));
        if (AccountHelper.isLoggedIn(activity))
            switchContent(currentFragment, recommendFragment, R.id.fragment_container);
        else
            switchContent(currentFragment, searchFragment, R.id.fragment_container);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is kept across calls, so the children are created and first shown only on the
        // first creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_find_parent, container, false);
            searchFragment = SearchFragment.newInstance(activity,mediaListener);
            recommendFragment = RecommendFragment.newInstance(activity,mediaListener);
            switchContent();
        }

        return view;
    }

    @Override
    public void setHasOptionsMenu(boolean menuVisible) {
        super.setHasOptionsMenu(menuVisible);

        // Children are null before the first onCreateView, so only built ones get the flag.
        if (searchFragment != null)
            searchFragment.setHasOptionsMenu(menuVisible);
        if (recommendFragment != null)
            recommendFragment.setHasOptionsMenu(menuVisible);
    }
}

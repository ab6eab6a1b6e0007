package com.cyleto.instagramdownloader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.InsersActivity;
import com.cyleto.instagramdownloader.activity.SearchActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.SwitchContentFragmentBase;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecommendFragment extends SwitchContentFragmentBase {
    private ViewMediaOfRecommendFragment mediaFragment;
    private RecommendUserFragment userFragment;

    private DownloadMediaListener listener;
    private BaseActivity activity;

    protected View rootView;
    private TabLayout tabLayout;
    private int selectedTab = 0;  //从0 开始计数

    public static RecommendFragment newInstance(BaseActivity activity, DownloadMediaListener listener) {
        RecommendFragment fragment = new RecommendFragment();
        fragment.activity = activity;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(getActivity() != null){
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.menu_recommend, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            mediaFragment =  ViewMediaOfRecommendFragment.newInstance((BaseActivity) getActivity(), listener);
            userFragment = RecommendUserFragment.newInstance(getActivity(), listener);

            tabLayout = rootView.findViewById(R.id.tabs);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Logger.log("onTabSelected>>>"+tab.getPosition());
                    if(tab.getPosition()==2){ //选择了我的Inser, 启动 InsersActivity
                        Intent intent = new Intent(getActivity(),InsersActivity.class);
                        getActivity().startActivity(intent);
                        tabLayout.getTabAt(selectedTab).select(); //恢复原来选择的Tab
                    }else {
                        selectedTab = tab.getPosition();
                        if(tab.getPosition()==0){
                            switchContent(currentFragment, mediaFragment, R.id.fragment_container);
                        }else if(tab.getPosition()==1){
                            switchContent(currentFragment, userFragment, R.id.fragment_container);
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

            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_recommend_media)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_recommend_user)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.toolbar_title_inser)));
            try {
                tabLayout.getTabAt(0).select();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_search:
                Logger.log("action_search>>>>>>>");
                Intent intent = new Intent(getContext(), SearchActivity.class);
                getContext().startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    //默认false， true显示，false不显示
    @Override
    public void setHasOptionsMenu(boolean hasMenu){
        super.setHasOptionsMenu(hasMenu);
        if(mediaFragment !=null) {
            mediaFragment.setHasOptionsMenu(hasMenu);
        }
        if(mediaFragment !=null){
            userFragment.setHasOptionsMenu(hasMenu);
        }
    }
}

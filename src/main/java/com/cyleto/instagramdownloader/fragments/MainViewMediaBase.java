/*
 * Registers a CallbackHolder subclass with the application in onCreate. When its reset is called,
 * the call reaches this fragment's onRefresh, which subclasses override; the base version does
 * nothing.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;

import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.listener.CallbackHolder;

public class MainViewMediaBase extends BaseFragment {
    /**
     * Created with the instance, so it already exists when onCreate hands it to the application.
     */
    protected MediaRefreshListener mediaListener = new MediaRefreshListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainApplication) getActivity().getApplication()).setRefreshListener(mediaListener);
    }

    protected void onRefresh() {
        // do nothing
    }

    /**
     * An inner, non-static class, so reset can reach the enclosing fragment's onRefresh.
     */
    public class MediaRefreshListener extends CallbackHolder {
        @Override
        public void reset() {
            MainViewMediaBase.this.onRefresh();
        }
    }

}

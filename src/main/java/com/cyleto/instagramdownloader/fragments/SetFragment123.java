/*
 * Minimal fragment that inflates the same fragment_set layout once and returns the cached view,
 * without wiring any listeners or data.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseFragment;

public class SetFragment123 extends BaseFragment {
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_set, container, false);
        }
        return rootView;
    }



}

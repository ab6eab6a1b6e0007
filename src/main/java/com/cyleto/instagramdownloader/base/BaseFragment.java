/*
 * Base fragment that starts the app's loading screen and reports results back. startLoading opens
 * the loading activity with a keyword and sets the application's loading flag. dispatchStatus
 * passes feedback to the registered status listener and clears that flag. Every entry point
 * returns early when VerifyManager.shouldShowAd(hostActivity) is true or the fragment has no
 * activity.
 */
package com.cyleto.instagramdownloader.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyleto.instagramdownloader.activity.LoadingActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.VerifyManager;

import java.io.Serializable;

public class BaseFragment extends Fragment implements Serializable {

    /**
     * If anything in the first call throws, such as getString for an unresolvable resource, the
     * loading screen is opened again with an empty keyword.
     */
    protected void openLoadingRes(View view, int textRes, boolean blockUser) {
        try {
            openLoading(view, getString(textRes), blockUser);
        } catch (Exception e ){
            openLoading(view,"",blockUser);
        }
    }

    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach.
     */
    private Activity hostActivity;
    protected void startLoading( View view, String keyword) {
        if (VerifyManager.shouldShowAd(hostActivity)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        intent.putExtra("keyword", keyword);
        getActivity().startActivity(intent);
        ((MainApplication)getActivity().getApplication()).setLoading(true);
    }

    protected void openLoading(View view, String keyword, boolean blockUser) {
        if (VerifyManager.shouldShowAd(hostActivity)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        startLoading(view, keyword);
    }
    /**
     * Pairs with startLoading: the loading flag set there is cleared here, after the listener, if
     * any, has received the feedback.
     */
    protected void dispatchStatus(String feedback) {
        if (VerifyManager.shouldShowAd(hostActivity)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (((MainApplication)getActivity().getApplication()).getStatusListener() != null) {
            ((MainApplication)getActivity().getApplication()).getStatusListener().onSelected(feedback);
        }
        ((MainApplication)getActivity().getApplication()).setLoading(false);
    }

    @Override
    public Context getContext() {
        // While detached, this returns the application context instead of the host activity.
        return hostActivity == null ? MainApplication.getApplication() : hostActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }
}

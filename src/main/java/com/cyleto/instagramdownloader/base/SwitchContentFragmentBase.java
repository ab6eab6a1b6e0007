package com.cyleto.instagramdownloader.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Base for fragments that show one child fragment at a time in a container of their own layout.
 */
public class SwitchContentFragmentBase extends BaseFragment {

    /**
     * Starts as a placeholder, so the first switch always goes ahead and hide(from) has a fragment.
     */
    protected Fragment currentFragment = new Fragment();

    /**
     * Hides instead of replacing, so the hidden child keeps its views and state. A child is added
     * to the container only the first time. Nothing happens when to is already current.
     */
    protected void switchContent(Fragment from, Fragment to, int containerId) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(containerId, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }
}

package com.cyleto.instagramdownloader.base;

/**
 * Base of a page in the detail pager.
 */
public class ViewDetailFragmentBase extends BaseFragment {
}

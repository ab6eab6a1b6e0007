/*
 * Base for fragments that show a contextual action bar with share, download and print actions.
 * startActionMode opens the bar through the host AppCompatActivity, menu clicks go to the
 * overridable onShare, onDownload and onPrint, and finishActionMode closes it. The actionFinished
 * flag tells onDestroyActionMode whether the close came from finishActionMode(true), so
 * onActionModeDestroyed runs only otherwise. The fragment also registers a refresh listener with
 * the application, whose reset() reloads content.
 */
package com.cyleto.instagramdownloader.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.listener.CallbackHolder;
import com.cyleto.instagramdownloader.util.Logger;

import java.io.Serializable;

public class FragmentWithMediaActionModeBase extends BaseFragment implements Serializable {

    protected ActionMode actionMode;

    private MenuItem printItem;

    /**
     * Registered with the application in onCreate, so the most recently created fragment's
     * listener replaces earlier ones, and taken back in onDestroy while it is still the one
     * registered. Its reset() calls refreshContent.
     */
    protected MediaActionListener refreshListener = new MediaActionListener();

    /**
     * Set by finishActionMode, cleared when a new mode starts, and read in onDestroyActionMode.
     */
    private boolean actionFinished = false;

    public void onSelectionChanged() {

    }

    protected void refreshContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the fragment attached, since getActivity() is dereferenced here and in onDestroy.
        super.onCreate(savedInstanceState);
        ((MainApplication)getActivity().getApplication()).setRefreshListener(refreshListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration only if it is still this fragment's, so destroying an older
        // fragment does not remove a newer one's listener.
        if (((MainApplication)getActivity().getApplication()).getRefreshListener() == refreshListener) {
            ((MainApplication)getActivity().getApplication()).setRefreshListener(null);
        }
    }

    public void onPrint() {
    }

    public void onShare() {
    }

    public void onDownload() {
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return true;
    }

    protected void setActionTitle(String title) {
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    public void onActionModeDestroyed() {}
    protected void onActionModeStart() {}

    /**
     * Example: finishActionMode(true) sets the flag, finish triggers onDestroyActionMode, and the
     * hook is skipped. With false, or when the user closes the bar, the hook runs.
     */
    protected void finishActionMode(boolean destroyed) {
        Logger.log("finishActionMode>>>>" + destroyed);
        actionFinished = destroyed;
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    /**
     * Returns false when a mode is already active or the host is not an AppCompatActivity, and
     * true after starting one. The print item is refreshed first, so its visibility is updated
     * even when a mode is already open.
     */
    protected boolean startActionMode() {
        updatePrintItem();
        if (actionMode != null) {
            return false;
        }
        if (getActivity() instanceof AppCompatActivity) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            actionFinished = false;
            return true;
        }
        return false;
    }

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_acionmode_media, menu);

            printItem = menu.findItem(R.id.action_print);
            updatePrintItem();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports no menu change, since the menu is set up once in
            // onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    onShare();
                    return true;
                case R.id.action_download:
                    onDownload();
                    return true;
                case R.id.action_print:
                    onPrint();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Logger.log("onDestroyActionMode>>>>" + actionFinished);
            if (!actionFinished) {//ended without a destroying finishActionMode call
                onActionModeDestroyed();
            }
            // Cleared so the next startActionMode call can open a new mode.
            actionMode = null;
        }
    };

    /**
     * Does nothing until onCreateActionMode has found the item. After that, the item is shown only
     * when PrintHelper reports printing is available.
     */
    private void updatePrintItem() {
        if (printItem == null) {
            return;
        }
        if (PrintHelper.isPrintEnabled(getActivity())) {
            printItem.setVisible(true);
        } else {
            printItem.setVisible(false);
        }
    }

    public class MediaActionListener extends CallbackHolder {
        @Override
        public void reset() {
            refreshContent();
        }
    }

}

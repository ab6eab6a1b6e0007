/*
 * Base for the main activity. It warns with a toast when there is no network at creation, and it
 * exits the app on a second back press within two seconds of the first.
 */
package com.cyleto.instagramdownloader.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.request.NetworkUtils;
import com.cyleto.instagramdownloader.util.ToastUtil;

public abstract class MainActivityBase extends BaseActivity {

    /**
     * Static, so the pending state outlives this activity instance. The handler below resets it
     * 2000 ms after the first press.
     */
    private static boolean backPressed = false;

    protected void onBeforeExit(){

    }

    private static Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            backPressed = false;
        }
    };

    /**
     * Runs the onBeforeExit hook, then ends the whole process rather than finishing only this
     * activity.
     */
    private void exitApp(){
        onBeforeExit();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The warning does not block creation, so the activity still opens without a network.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.string.no_net);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                backPressed = true;
                ToastUtil.showToast(this, R.string.exit_tip);
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                exitApp();
            }
        }
        return false;
    }

}

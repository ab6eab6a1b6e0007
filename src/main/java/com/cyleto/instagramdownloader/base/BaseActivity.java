/*
 * Base for the app's activities. onCreate builds a cancelable progress dialog, lets the subclass
 * build its views through initViews, and locks portrait. When getToolbarId returns a positive id,
 * onCreate also installs that toolbar as the support action bar. Subclasses also get
 * switchFragment, which hides one fragment and adds or shows another in a container, plus hooks
 * for the dialog's cancel button and the home icon.
 */
package com.cyleto.instagramdownloader.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cyleto.instagramdownloader.R;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    protected ActionBar actionBar;

    private ProgressDialog progressDialog;
    private String message ="";

    public abstract int getToolbarId();

    /**
     * Any positive id keeps the action bar's up arrow hidden. A subclass returning 0 or less makes
     * onCreate show it.
     */
    protected int getHomeIconId() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Starts as a blank fragment that is never added, so the first switchFragment call always
     * passes the identity check.
     */
    protected Fragment currentFragment=new Fragment();



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDialogCancel() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getGroupId() == 0) {
            switch (item.getItemId()) {
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when to is already current. Otherwise from is hidden, and to is added to
     * containerId the first time and only shown after that, so a switched-out fragment is hidden
     * rather than removed.
     */
    protected void switchFragment(Fragment from,Fragment to,int containerId){
        if (currentFragment!=to) {
            currentFragment=to;
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if(!to.isAdded()){
                transaction.hide(from).add(containerId,to).commit();
            }else {
                transaction.hide(from).show(to).commit();
            }
        }
    }


    public abstract void initViews();

    /**
     * Needs the dialog built in onCreate. An empty message shows the default waiting text.
     */
    public void setMessage(String message){
        this.message = message;
        progressDialog.setMessage(message.equals("")?"请稍后……":message);
    }


    public void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //提示
        progressDialog.setTitle("提示");
        progressDialog.setMessage(message.equals("")?"请稍后……":message);

        progressDialog.setIcon(R.mipmap.ic_launcher);

        progressDialog.setIndeterminate(false);
        //返回键是否可以cancel
        progressDialog.setCancelable(true);
        // The cancel button runs the subclass hook onDialogCancel before cancelling the dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogCancel();
                        dialog.cancel();
                    }
                });

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built before initViews, so initViews can already use getProgressDialog or
        // setMessage.
        initProgressDialog();
        initViews();
        lockPortrait();
        supportInvalidateOptionsMenu();
        // The toolbar is looked up after initViews, so the view with this id must exist by then.
        // Any failure here is rethrown as a RuntimeException, which aborts the activity's
        // creation.
        int toolbarId = getToolbarId();
        try {
            if (toolbarId > 0) {
                toolbar = findViewById(toolbarId);
                setSupportActionBar(toolbar);
                actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (getHomeIconId() > 0) {
                        actionBar.setDisplayHomeAsUpEnabled(false);//默认一开始左上角不显示图标
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                }//end actionBar
            }//end toolbar
        } catch (Exception e) {
            throw new RuntimeException("init toolbar error:" + e.toString());
        }
    }


}

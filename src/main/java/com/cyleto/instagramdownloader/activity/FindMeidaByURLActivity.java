/*
 * Looks up media from a link the user types in and shows the result. Submitting hides the
 * keyboard. For non-blank text it shows the progress dialog and posts the link, together with the
 * stored userName and password, through MediaListHandler, which calls back into this activity.
 * onSuccess hides the input area, keeps the list and shows it in a ViewMediaDetailFlipperFragment,
 * while onError shows the message in a Snackbar; both dismiss the dialog. The download menu item
 * hands the first found media to the application's download listener.
 */
package com.cyleto.instagramdownloader.activity;

import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.MediaListHandler;
import com.cyleto.instagramdownloader.fragments.ViewMediaDetailFlipperFragment;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindMeidaByURLActivity extends BackActivityBase implements ResultCallback<List<MediaInfo>> {

    private AppCompatEditText urlEditText;
    private LinearLayout findLayout;
    private BaseResponseHandler<List<MediaInfo>> presenter;
    private DownloadMediaListener mediaListener;
    private List<MediaInfo> mediaInfos;

    // for download media
    protected HashMap<String, MediaInfo> selectedMedia = new HashMap<>();

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onSuccess(List<MediaInfo> mediaInfos, String message) {
        findLayout.setVisibility(View.GONE);
        // Kept for the download action, which reads only the first element.
        this.mediaInfos = mediaInfos;

        // The fragment gets the whole result list and starts at index 0.
        ViewMediaDetailFlipperFragment fragment =
                ViewMediaDetailFlipperFragment.newInstance(this, mediaInfos,
                        0, false, 6, 0);
        replaceFragment(fragmentManager, fragment, R.id.fragment_container);

        getProgressDialog().dismiss();
    }

    @Override
    public void initViews() {
        super.initViews();
        // May be null; the download action checks for that before using it.
        mediaListener = ((MainApplication) getApplication()).getDownloadListener();
        setContentView(R.layout.activity_find_media_by_url);

        findLayout = findViewById(R.id.llFind);
        urlEditText = findViewById(R.id.edtURL);

        findViewById(R.id.btnSumit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // getCurrentFocus returns null when no view has focus. The resulting exception
                    // is caught below, and the submit goes on with the keyboard left as it is.
                    IBinder binder = FindMeidaByURLActivity.this.getCurrentFocus().getWindowToken();
                    if(binder != null){
                        InputMethodManager inputMethodManager
                                = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Blank or whitespace-only input shows a hint instead; the trimmed text is what
                // gets sent.
                if (!TextUtils.isEmpty(urlEditText.getText().toString().trim())) {

                    setMessage("查找中……");

                    getProgressDialog().show();

                    Map<String, String> paramenters = new HashMap<String, String>();
                    paramenters.put("mediaURL", urlEditText.getText().toString().trim());
                    // Stored credentials that were never saved are sent as empty strings.
                    paramenters.put("userName", PrefUtil.getString(FindMeidaByURLActivity.this,
                            "userName", ""));
                    paramenters.put("password", PrefUtil.getString(FindMeidaByURLActivity.this,
                            "password", ""));
                    // The query string picks the action on the shared media endpoint.
                    String mediaURL = AppConfig.ApiUrls.mediaUrl + "?act=findMediaByURL";

                    // The reply arrives through onSuccess or onError, via the callback set at the
                    // end of initViews.
                    presenter.requestPost(mediaURL, paramenters, "");
                } else {
                    // 显示提示，不作操作
                    Snackbar.make(findLayout, "请填写instagram资源链接", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEditText.setText("");
            }
        });

        // setCallback has to run before any submit, since results reach this activity only through
        // it.
        presenter = new MediaListHandler(this);
        // mediaInfos 的listener
        presenter.setCallback(this);
    }

    @Override
    public void onError(String code, String message) {
        Snackbar.make(findLayout, message, Snackbar.LENGTH_LONG).show();

        getProgressDialog().dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_find_by_url, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_download:
                if (mediaListener != null) {
                    // Nothing happens until a search has succeeded, because mediaInfos stays null
                    // before onSuccess.
                    if (mediaInfos != null) {
                        selectedMedia.clear();
                        // The map is cleared first, so only one entry is handed over, keyed by the
                        // hash of the first media's URL.
                        selectedMedia.put(HashUtil.hash(mediaInfos.get(0).getUrl()), mediaInfos.get(0));
                        mediaListener.onMediaLoaded(selectedMedia);
                    }
                }
                break;
            case R.id.action_search:
                // 是否显示搜索框
                if (findLayout.getVisibility()==View.VISIBLE){
                    findLayout.setVisibility(View.GONE);
                }else{
                    findLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Both handled items still fall through to super.
        return super.onOptionsItemSelected(item);
    }
}

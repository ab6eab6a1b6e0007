package com.cyleto.instagramdownloader.activity;

import android.app.Activity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.CheckpointNetworkHelper;
import com.cyleto.instagramdownloader.control.ResultResponseHandler;
import com.cyleto.instagramdownloader.models.MediaStats;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account checkpoint, started by FeedFragment for result on server code 204 with extra
 * "checkType" (the reply's data as JSON text). It asks the server for the checkpoint
 * (CheckpointNetworkHelper: its URL, the name of the code's parameter and a token), sends the code
 * the user types there, and returns RESULT_OK once the checkpoint is passed.
 */
public class CheckActivity extends BackActivityBase {

    private TextView messageText;
    private AppCompatEditText codeEdit;
    private MediaStats checkpoint;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_check);
        setTitle(R.string.check_title);
        messageText = findViewById(R.id.txtCheckMessage);
        codeEdit = findViewById(R.id.edtCheckCode);
        String checkType = getIntent().getStringExtra("checkType");
        try {
            messageText.setText(new JSONObject(checkType).optString("message", checkType));
        } catch (JSONException e) {
            messageText.setText(checkType);
        }
        findViewById(R.id.btnCheckSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        CheckpointNetworkHelper checkpointRequest = new CheckpointNetworkHelper(this);
        checkpointRequest.setCallback(new ResultCallback<MediaStats>() {
            @Override
            public void onSuccess(MediaStats result, String message) {
                checkpoint = result;
                findViewById(R.id.btnCheckSubmit).setEnabled(true);
            }

            @Override
            public void onError(String code, String message) {
                messageText.setText(message);
            }
        });
        Map<String, String> params = accountParams();
        params.put("act", "getCheckpoint");
        checkpointRequest.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "CheckActivity");
    }

    private Map<String, String> accountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userName", PrefUtil.getString(this, "userName", ""));
        params.put("password", PrefUtil.getString(this, "password"));
        return params;
    }

    /**
     * Sends the typed code to the checkpoint's URL, under the parameter name the server gave. The
     * button is enabled once the checkpoint has arrived.
     */
    private void submitCode() {
        ResultResponseHandler checkRequest = new ResultResponseHandler(this);
        checkRequest.setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result, String message) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                messageText.setText(message);
            }
        });
        Map<String, String> params = accountParams();
        params.put(checkpoint.getDescription(), codeEdit.getText().toString().trim());
        params.put("csrfmiddlewaretoken", checkpoint.getTitle());
        checkRequest.requestPost(checkpoint.getUrl(), params, "CheckActivity");
    }
}

/*
 * Applies a settings reply from the server to local storage. On a top-level "code" of "200" it
 * saves the trial, purchase, status and share values through ShareStatus. It copies each optional
 * flag or rate present in "data" into preferences and updates MediaDownloader's error codes, the
 * server list and the vip info. It then delivers an empty result with the message. An absent key
 * leaves its stored preference untouched, except vipInfo, which is cleared. Failures use an empty
 * code for network errors, "0" for any exception while parsing or saving, and the server code
 * otherwise.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponseHandler extends BaseResponseHandler<String> {

    public SettingsResponseHandler(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "连接失败");
    }

    @Override
    protected void processResult(String response) {
        Logger.log("response--->" + response);
        try {
            // This catches every Exception, not only JSONException, so a failure inside any save
            // call also becomes the "0" failure. Settings saved before that point stay saved.
            disposeResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

    private void disposeResponse(String response) throws JSONException {
        Logger.log("disposeResponse-->" + response);
        JSONObject jsonObject = new JSONObject(response);
        String code = jsonObject.optString("code");
        String msg = jsonObject.optString("message");
        if ("200".equals(code)) {
            JSONObject obj = jsonObject.getJSONObject("data");
            // The server sends seconds, and multiplying by 1000 gives milliseconds: 86400 becomes
            // 86400000. A missing key gives 0.
            long tryTime = obj.optLong("tryTime") * 1000;
            long buyTime = obj.optLong("buytime") * 1000;
            // The keys are read as spelled, "statue" and "wxshare". wxshare is the value that
            // ShareStatus.getShareCount later returns.
            int status = obj.optInt("statue");
            int wx = obj.optInt("wxshare");

            ShareStatus.saveShareState(getContext(), tryTime, buyTime, status, wx);

            if (obj.has("price")) {
                PrefUtil.setFloat(getContext(), "price", (float) obj.optDouble("price"));
            }
            if (obj.has("useHostsIP")) {
                // The server's useHostsIP flag is stored under the preference key "useIPHosts_c",
                // so readers must use that key.
                PrefUtil.setBoolean(getContext(), "useIPHosts_c", obj.optBoolean("useHostsIP"));
            }
            if (obj.has("showPrint")) {
                PrefUtil.setBoolean(getContext(), "showPrint", obj.optBoolean("showPrint"));
            }
            if (obj.has("showFeed")) {
                PrefUtil.setBoolean(getContext(), "showFeed", obj.optBoolean("showFeed"));
            }
            if (obj.has("showAD")) {
                PrefUtil.setBoolean(getContext(), "showAD", obj.optBoolean("showAD"));
            }
            if (obj.has("showADPage")) {
                PrefUtil.setInt(getContext(), "showADPage", obj.optInt("showADPage"));
            }

            if (obj.has("showADRateWO")) {
                PrefUtil.setFloat(getContext(), "showADRateWO", (float) obj.optDouble("showADRateWO"));
            }
            if (obj.has("showADRateSM")) {
                PrefUtil.setFloat(getContext(), "showADRateSM", (float) obj.optDouble("showADRateSM"));
            }
            if (obj.has("showADRateGDT")) {
                PrefUtil.setFloat(getContext(), "showADRateGDT", (float) obj.optDouble("showADRateGDT"));
            }
            // The value is comma-separated: "403,410" becomes ["403", "410"]. Items are not
            // trimmed, so in "403, 410" the second item keeps a leading space. An empty string
            // leaves the current codes unchanged.
            if (obj.has("reLoadMediaURLHttpErrorCode") && !TextUtils.isEmpty(obj.optString("reLoadMediaURLHttpErrorCode"))) {
                MediaDownloader.setHttpErrorCodes(Arrays.asList(obj.optString("reLoadMediaURLHttpErrorCode").split(",")));
            }
            // getJSONArray throws if arrHosts is present but not an array. That ends as the "0"
            // failure after the earlier settings were saved. newVersion defaults to 0 when absent.
            if (obj.has("arrHosts") && obj.opt("arrHosts") != null) {
                if (obj.getJSONArray("arrHosts") != null) {
                    final JSONArray ipListJson = obj.getJSONArray("arrHosts");
                    ServerDao.saveServers(getContext(), ipListJson, obj.optInt("newVersion"));
                }
            }

            // An absent vipInfo is saved as an empty string, replacing any earlier value.
            if (obj.has("vipInfo")) {
                VerifyManager.saveVerify(getContext(), obj.optString("vipInfo"));
            } else {
                VerifyManager.saveVerify(getContext(), "");
            }
            deliverResult("", msg);
        } else {
            notifyFailure(code, msg);
        }
    }

}

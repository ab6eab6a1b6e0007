/*
 * Configures the update library's shared UpdateConfig with the check URL, a parser for the
 * server's JSON reply, and callbacks for the check and for the APK download. checkUpdate only
 * stores these settings; nothing in it starts the request. Every callback reports its event
 * through the private showToast helper, using the Context captured when checkUpdate built it. That
 * helper stays silent unless setShowToast(true) has set the static flag, so all callbacks share
 * that one switch.
 */
package com.cyleto.instagramdownloader.update;

import android.content.Context;
import android.widget.Toast;

import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.request.ApiRequest;
import com.cyleto.instagramdownloader.util.Logger;

import java.io.File;

import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

public class UpdateChecker {
    /**
     * Shared by all callbacks. It is false until setShowToast changes it, so by default every
     * status message is dropped.
     */
    private static boolean showToast = false;

    /**
     * 检查更新
     */
    public static void checkUpdate(final Context context) {
        String url = ApiRequest.buildUrl(context, AppConfig.ApiUrls.updateUrl + "?act=checkUpdate");
        UpdateConfig.getConfig().url(url)
                .jsonParser(new UpdateParser() {
                    @Override
                    public Update parse(String response) {
                        // Stays null unless the reply has code 200 and parses fully. Any
                        // exception, such as a missing data object making getJSONObject throw,
                        // also yields null.
                        Update updateEntity = null;
                        try {
                            Logger.log("disposeResponse-->" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            jsonObject.optString("message");
                            // optString turns a numeric 200 into "200" as well, so a string code
                            // and a number code both pass. A missing code gives an empty string
                            // and fails.
                            if ("200".equals(code)) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The fields below use opt getters, so a missing key gives 0 or an
                                // empty string rather than throwing.
                                updateEntity = new Update(response);
                                // The server's value is in seconds, and times 1000 gives
                                // milliseconds: 1500 becomes 1500000.
                                updateEntity.setUpdateTime(data.optLong("updateTime") * 1000);//更新时间
                                updateEntity.setUpdateUrl(data.optString("apk_url"));//apk地址
                                updateEntity.setVersionCode(data.optInt("new_version_code"));//版本号
                                updateEntity.setVersionName(data.optString("new_version_name"));//版本名称
                                updateEntity.setUpdateContent(data.optString("update_log"));//更新描述信息
                                // The forced and ignore flags are fixed to false whatever the
                                // reply contains.
                                updateEntity.setForced(false);
                                updateEntity.setIgnore(false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateEntity = null;
                        }
                        return updateEntity;
                    }
                })
                .checkCB(new UpdateCheckCB() {
                    @Override
                    public void onCheckIgnore(Update updateEntity) {
                        showToast(context, "忽略此版本更新");
                    }

                    @Override
                    public void noUpdate() {
                        showToast(context, "当前已经是最新版本");
                    }

                    @Override
                    public void onUserCancel() {
                        showToast(context, "取消更新");
                    }

                    @Override
                    public void hasUpdate(Update updateEntity) {
                        showToast(context, "检测到新版本");
                    }

                    @Override
                    public void onCheckError(int code, String errorMsg) {
                        // Both error callbacks append the library's code and message to the toast
                        // text.
                        showToast(context, "更新失败：code:" + code + ",errorMsg:" + errorMsg);
                    }
                })
                .downloadCB(new UpdateDownloadCB() {
                    @Override
                    public void onUpdateProgress(long current, long total) {

                    }

                    @Override
                    public void onUpdateStart() {
                        showToast(context, "下载开始");
                    }

                    @Override
                    public void onUpdateComplete(File file) {
                        showToast(context, "下载完成");
                    }

                    @Override
                    public void onUpdateError(int code, String errorMsg) {
                        showToast(context, "下载失败：code:" + code + ",errorMsg:" + errorMsg);
                    }
                });
    }

    /**
     * Takes effect for callbacks already registered, because showToast reads the static flag each
     * time a callback fires.
     */
    public static void setShowToast(boolean showToast) {
        UpdateChecker.showToast = showToast;
    }

    private static void showToast(Context context, String message) {
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

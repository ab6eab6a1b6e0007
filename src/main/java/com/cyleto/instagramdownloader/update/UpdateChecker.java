package com.cyleto.instagramdownloader.update;

import android.content.Context;
import android.widget.Toast;

import com.cyleto.instagramdownloader.config.AppConfig;
import com.cyleto.instagramdownloader.request.ApiRequest;
import com.cyleto.instagramdownloader.util.Logger;

import java.io.File;

import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.a.d;
import org.lzh.framework.updatepluginlib.c_2;
import org.lzh.framework.updatepluginlib.model.c;
import org.lzh.framework.updatepluginlib.model.e;

public class UpdateChecker {
    private static boolean showToast = false;

    /**
     * 检查更新
     */
    public static void checkUpdate(final Context context) {
        String url = ApiRequest.buildUrl(context, AppConfig.ApiUrls.apiUrl + "?act=checkUpdate");
        c_2.a().a(url)
                .a(new e() {
                    @Override
                    public c a(String response) {
                        c updateEntity = null;
                        try {
                            Logger.log("disposeResponse-->" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            jsonObject.optString("message");
                            if ("200".equals(code)) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                updateEntity = new c(response);
                                updateEntity.a(data.optLong("updateTime") * 1000);//更新时间
                                updateEntity.b(data.optString("apk_url"));//apk地址
                                updateEntity.a(data.optInt("new_version_code"));//版本号
                                updateEntity.c(data.optString("new_version_name"));//版本名称
                                updateEntity.a(data.optString("update_log"));//更新描述信息
                                updateEntity.b(false);
                                updateEntity.a(false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            updateEntity = null;
                        }
                        return updateEntity;
                    }
                })
                .a(new d() {
                    @Override
                    public void a(c updateEntity) {
                        showToast(context, "忽略此版本更新");
                    }

                    @Override
                    public void b() {
                        showToast(context, "当前已经是最新版本");
                    }

                    @Override
                    public void a() {
                        showToast(context, "取消更新");
                    }

                    @Override
                    public void b(c updateEntity) {
                        showToast(context, "检测到新版本");
                    }

                    @Override
                    public void a(int code, String errorMsg) {
                        showToast(context, "更新失败：code:" + code + ",errorMsg:" + errorMsg);
                    }
                })
                .a(new org.lzh.framework.updatepluginlib.a.e() {
                    @Override
                    public void a(long current, long total) {

                    }

                    @Override
                    public void a() {
                        showToast(context, "下载开始");
                    }

                    @Override
                    public void a(File file) {
                        showToast(context, "下载完成");
                    }

                    @Override
                    public void a(int code, String errorMsg) {
                        showToast(context, "下载失败：code:" + code + ",errorMsg:" + errorMsg);
                    }
                });
    }

    public static void setShowToast(boolean showToast) {
        UpdateChecker.showToast = showToast;
    }

    private static void showToast(Context context, String message) {
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

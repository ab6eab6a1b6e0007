// Small working replacement for the UpdatePlugin library (not served here): one update check.
// check(activity) fetches the configured URL on a background thread, parses the answer with the
// configured parser and tells the configured check callback, on the main thread, whether the
// offer is newer than the installed version. It downloads and installs nothing.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UpdateBuilder {

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check(final Activity activity) {
        final UpdateConfig config = UpdateConfig.getConfig();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final Update update = config.jsonParser.parse(fetch(config.url));
                main.post(() -> report(activity, config.checkCB, update));
            } catch (final IOException e) {
                main.post(() -> config.checkCB.onCheckError(-1, e.toString()));
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void report(Activity activity, UpdateCheckCB callback, Update update) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        if (update != null && update.getVersionCode() > installed) {
            callback.hasUpdate(update);
        } else {
            callback.noUpdate();
        }
    }
}

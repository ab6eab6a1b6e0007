// Small working replacement for the UpdatePlugin library (not served here): one update check.
// check(activity) fetches the configured URL on a background thread, parses the answer with the
// configured parser and tells the configured check callback, on the main thread, whether the
// offer is newer than the installed version. A newer offer's file (its update URL) is then
// downloaded, with no dialog, into the app's cache folder, and the configured download callback
// is told on the main thread of its start, progress, and the file or the error. It installs nothing.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
                main.post(() -> report(activity, config, update));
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

    private static void report(Activity activity, UpdateConfig config, Update update) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        if (update != null && update.getVersionCode() > installed) {
            config.checkCB.hasUpdate(update);
            download(update.getUpdateUrl(), new File(activity.getCacheDir(), "update_" + update.getVersionCode() + ".apk"),
                    config.downloadCB);
        } else {
            config.checkCB.noUpdate();
        }
    }

    private static void download(final String url, final File file, final UpdateDownloadCB callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onUpdateStart();
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                final long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    long current = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        final long done = current += n;
                        main.post(() -> callback.onUpdateProgress(done, total));
                    }
                }
                main.post(() -> callback.onUpdateComplete(file));
            } catch (final IOException e) {
                main.post(() -> callback.onUpdateError(-1, e.toString()));
            }
        }).start();
    }
}

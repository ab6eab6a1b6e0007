/*
 * Copies the app database "insZG" to or from a backup folder on a background thread; the first
 * string passed to execute picks the direction. "backupDatabase" copies the live database file
 * into insDownloader/data/ under the folder from StoragePathUtil. "restroeDatabase" copies that
 * backup over the live file. Each branch shows a toast through runOnUiThread and notifies the
 * matching callback if one is set. The task holds the Activity for its whole run.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.StoragePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseBackupTask extends AsyncTask<String, Void, Integer> {
    private Activity activity;
    private BackupCallback backupCallback;
    private RestoreCallback restoreCallback;

    public DatabaseBackupTask(Activity activity) {
        this.activity = activity;
    }

    public interface BackupCallback {
        void onBackupSuccess();
        void onBackupFailure();
    }

    public interface RestoreCallback {
        void onRestoreSuccess();
        void onRestoreFailure();
    }

    /**
     * Copies src to dst through file channels. dst is truncated first, because FileOutputStream
     * opens it without append. The input channel is opened before the try, so a missing src throws
     * FileNotFoundException before anything needs closing. If dst cannot be opened, finally still
     * closes the input channel.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    /**
     * params must hold at least one element, and an unknown action returns null. The returned
     * Integer is what Log.d returns, the number of bytes written to the log, not a status code.
     * Tell success from failure through the callbacks or toasts.
     */
    protected Integer executeAction(String... params) {
        // 安卓数据库存储路径
        File dbFile = activity.getDatabasePath("insZG");
        Logger.log("cccccc>>>>" + dbFile.exists());
        Logger.log("dbFile>>" + dbFile.getAbsolutePath() + ">>>>" + dbFile.exists());
        // 备份路径
        File bckDir = new File(StoragePathUtil.getSdFolderPath(activity, "insDownloader/data/"));
        // The backup keeps the database file's own name, so backup and restore use the same path
        // for a given storage folder.
        File bckFile = new File(bckDir, dbFile.getName());
        //备份
        if (params[0].equals("backupDatabase")) {
            try {
                // createNewFile does nothing when the file already exists; the copy then
                // overwrites it.
                bckFile.createNewFile();
                copyFile(dbFile, bckFile);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "备份成功", Toast.LENGTH_LONG).show();
                    }
                });
                // The callbacks run on this background thread, while the toasts run on the UI
                // thread.
                if (backupCallback != null) {
                    backupCallback.onBackupSuccess();
                }
                return Log.d("backup", "ok");
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "备份失败", Toast.LENGTH_LONG).show();
                    }
                });
                if (backupCallback != null) {
                    backupCallback.onBackupFailure();
                }
                return Log.d("backup", "fail");
            }
        }
        //恢复
        if (params[0].equals("restroeDatabase")) {
            try {
                // Restore writes straight over the live database file. A missing backup makes
                // copyFile throw, which lands in the failure branch.
                copyFile(bckFile, dbFile);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "还原成功", Toast.LENGTH_LONG).show();
                    }
                });
                if (restoreCallback != null) {
                    restoreCallback.onRestoreSuccess();
                }
                return Log.d("restore", "success");
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "还原失败", Toast.LENGTH_LONG).show();
                    }
                });
                if (restoreCallback != null) {
                    restoreCallback.onRestoreFailure();
                }
                return Log.d("restore", "fail>>>>" + e.toString());

            }
        }
        return null;

    }

    public void setRestoreCallback(RestoreCallback callback) {
        this.restoreCallback = callback;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Runs off the UI thread. All the work, including the callbacks, happens in executeAction.
        return executeAction(strings);
    }
}

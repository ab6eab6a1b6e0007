/*
 * Builds a folder path on external storage, creating the folder if needed, and offers existence
 * and delete checks for single files. If the folder cannot be created, or the attempt throws, it
 * falls back to a volume path listed by StorageVolumes. It chooses the first volume when external
 * storage is mounted and the second otherwise.
 */
package com.cyleto.instagramdownloader.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * 获取存储路径
 */
public class StoragePathUtil {

    public static String getSdFolderPath(Activity activity, String strFolder) {
        String strPath;
        // This is the primary external storage root with a trailing slash, so strFolder is
        // appended as a relative name.
        String SDPATH = Environment.getExternalStorageDirectory() + "/";
        Logger.log("getSDFolderPath  SDPATH>>" + SDPATH);
        try {
            strPath = SDPATH + strFolder;
            File tmpFile = new File(strPath);
            Logger.log("tmpFile  exists>>" + tmpFile.exists()+"》》》》strPath>>>>"+strPath);
            if (!tmpFile.exists()) {
                boolean created = tmpFile.mkdirs(); //创建文件夹
                Logger.log("a >>" + created);
                if (!created) {
                    //使用以下代码可以获得相应的SD卡相关的信息
                    StorageVolumes storageVolumes = new StorageVolumes(activity);
                    if (storageVolumes.getVolumePaths() == null) {
                        // With no volume paths available, the uncreated primary path is returned
                        // as is.
                        return strPath;
                    }
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        Logger.log("有外部存储卡00>>" + storageVolumes.getVolumePaths()[0]);
                        strPath = storageVolumes.getVolumePaths()[0];
                    } else {
                        // With only one volume listed, this index throws. The catch block then
                        // repeats the same choice, where nothing catches the exception.
                        Logger.log("有外部存储卡11>>" + storageVolumes.getVolumePaths()[1]);
                        strPath = storageVolumes.getVolumePaths()[1];
                    }
                    strPath = strPath + "/" + strFolder;
                    File tmpFile2 = new File(strPath);
                    if (!tmpFile2.exists()) {
                        // The mkdirs result is not checked, so the path is returned even if the
                        // folder still does not exist.
                        tmpFile2.mkdirs(); //创建文件夹
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Exception  SDPATH>>" + e.toString());
            //使用以下代码可以获得相应的SD卡相关的信息
            StorageVolumes storageVolumes = new StorageVolumes(activity);
            if (storageVolumes.getVolumePaths() == null) {
                return SDPATH + strFolder;
            }
            if (Environment.getExternalStorageState().equals("mounted")) {
                Logger.log("有外部存储卡00>>" + storageVolumes.getVolumePaths()[0]);
                strPath = storageVolumes.getVolumePaths()[0];
            } else {
                Logger.log("有外部存储卡11>>" + storageVolumes.getVolumePaths()[1]);
                strPath = storageVolumes.getVolumePaths()[1];
            }
            strPath = strPath + "/" + strFolder;
            File tmpFile = new File(strPath);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs(); //创建文件夹
            }
        }

        return strPath;
    }

    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String filePath) {
        // Stays false when the file is missing, when deletion fails or when any exception occurs.
        boolean ret = false;
        try {
            File file = new File(filePath); //创建被删除的文件
            if (file.exists()) {
                ret = file.delete(); //删除文件
            }
        } catch (Exception e) {
        }

        return ret;
    }

}

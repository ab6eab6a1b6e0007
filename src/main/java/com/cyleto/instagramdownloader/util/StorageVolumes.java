/*
 * Looks up StorageManager's public getVolumePaths method by reflection once per instance, and
 * calls it on demand to list storage volume paths.
 */
package com.cyleto.instagramdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumes {

    private Activity activity;
    private StorageManager storageManager;
    private Method getVolumePaths;

    public StorageVolumes(Activity activity) {
        this.activity = activity;
        // A null activity leaves the manager and the method null, so getVolumePaths then returns
        // null.
        if (this.activity != null) {
            storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE); //得到系统服务，调用这个得到getVolumePaths 方法
            try {
                // If the method is absent, the field stays null and every later getVolumePaths
                // call returns null.
                getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过反射获取所有存储卷的路径，失败时返回null
     */
    public String[] getVolumePaths() {
        String[] paths = null;
        try {
            if (getVolumePaths != null) {
                paths = (String[]) getVolumePaths.invoke(storageManager);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

}

/*
 * Resolves the app's directories on external storage and caches the root path after the first
 * successful lookup.
 */
package com.jb.book.config;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

/**
 * 存储路径管理类
 * 管理应用相关的存储目录路径
 */
public class StoragePaths {
    
    // 存储根目录缓存
    private static String storageRoot;
    
    // 时间对象
    static Time clock = new Time();
    
    /**
     * 获取电子书存储目录
     * @return 电子书目录路径，如 /sdcard/ObviNo
     */
    public static String getBookDirectory() {
        return getStorageRoot() + "/ObviNo";
    }
    
    /**
     * 获取存储根目录
     * @return 存储根目录路径，无外部存储时为 null
     */
    public static String getStorageRoot() {
        if (storageRoot == null) {
            File rootDir = Environment.getExternalStorageDirectory();
            // A null root is not cached, so every later call queries Environment again until a
            // directory is reported.
            if (rootDir == null) {
                return null;
            }
            storageRoot = rootDir.getAbsolutePath();
        }
        
        return storageRoot;
    }
}

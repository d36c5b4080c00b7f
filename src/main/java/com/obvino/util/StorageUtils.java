/*
 * Reports whether external storage is mounted and returns its absolute path, or an empty string
 * when it is not.
 */
package com.obvino.util;

import android.os.Environment;

/**
 * 存储工具类
 */
public class StorageUtils {
	/**
	 * 返回存储卡路径，如果没有存储卡，则返回空字符串
	 */
	public static String getExternalStoragePath() {
		String value = "";
		if (isExternalStorageMounted()) {
			value = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return value;
	}
	/**
	 * 判断是否包含外存卡
	 * @return 是否包含外存卡
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

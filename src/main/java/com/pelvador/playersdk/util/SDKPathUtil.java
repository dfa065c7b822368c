/*
 * Builds a cache directory under the external storage root and creates it when storage is mounted.
 * getOutputMediaDir returns an empty string where getCacheDir would return null, and getFileName
 * takes the last path segment.
 */
package com.pelvador.playersdk.util;

import android.os.Environment;

import java.io.File;

/**
 * SDcard路径工具类
 */
public class SDKPathUtil {

	/**
	 * app数据下面的子目录
	 */
	private static final String app_name = "pelvador";
	private static final String cache_dir = app_name + File.separator + "cache";

	/**
	 * 判断SD卡是否存在
	 */
	public static boolean isSDCardVisable() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so read-only media gives false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取缓存路径，SD卡不可用时返回null
	 */
	public static String getCacheDir() {
		if (!isSDCardVisable()) {
			return null;
		}
		String stoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String cachPath = stoPath + File.separator + cache_dir;
		File file = new File(cachPath);
		file.mkdirs();
		return file.getAbsolutePath();
	}

	
	/**
	 * 媒体输出目录，无法创建时返回空字符串
	 */
	public static String getOutputMediaDir() {
		String dataPath = SDKPathUtil.getCacheDir();
		if (dataPath == null)
			return "";
		File f = new File(dataPath);
		if (!f.exists() && !f.mkdirs())
			dataPath = "";
		return dataPath;
	}

	/**
	 * 根据路径获取文件名称（包含前面的"/"）
	 */
	public static String getFileName(String filePath) {
		// For "/sdcard/a.mp4" this gives "/a.mp4"; a path without "/" makes lastIndexOf return -1,
		// and substring then throws.
		return filePath.substring(filePath.lastIndexOf("/"));
	}

}

/*
 * Reads text from streams and assets, and caches images in an "images" folder on external storage.
 * Cached files are named by the last path segment of their URL. Saving does nothing when external
 * storage is not mounted, and lookups then return null. The image format is chosen from the file
 * extension.
 */
package com.sysavex.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * 处理IO相关工具
 * 
 */
public class IOUtils {
	/**
	 * Computed once when the class loads.
	 */
	public static final String CACHEDIR = Environment.getExternalStorageDirectory() + "/images";

	/**
	 * 读取流中的文本
	 */
	public static String readString(InputStream inStream) {
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(inStream);
			char[] buffer = new char[1024 * 10];
			int len = -1;
			// Reads until read returns -1 at end of stream. The stream is not closed here, and an
			// IOException ends the loop with the text read so far.
			while ((len = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 从assets中获取字符串
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static String getFromAssets(String fileName, Context mContext) {
		String ret = "";
		try {
			InputStream inputStream = mContext.getResources().getAssets().open(fileName);
			InputStreamReader mInputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufReader = new BufferedReader(mInputStreamReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				ret += line;
			bufReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 保存文件到本地
	public static void saveImg(String url, byte[] buffer) throws IOException {
		// When storage is not mounted, nothing is written and no exception is raised.
		if (isMounted()) {
			File fileDir = new File(CACHEDIR);
			// 判断该文件夹是否存在，不存在则产生该文件夹
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// A file with the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(new File(fileDir, getName(url)));
			fos.write(buffer);
			fos.close();
		}
	}

	// 保存图片到缓存目录
	public static void saveImg(String url, Bitmap bitmap) throws IOException {
		if (isMounted()) {
			File fileDir = new File(CACHEDIR);
			// 判断该文件夹是否存在，不存在则产生该文件夹
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(fileDir, getName(url)));
			bitmap.compress(getFormat(url), 100, fos);//质量100(100%)
			fos.close();
		}
	}

	// 根据文件URl得到文件的格式
	private static Bitmap.CompressFormat getFormat(String url) {
		String name = getName(url);
		// The check is case-sensitive, so a name ending in "PNG" is saved as JPEG.
		if (name.endsWith("png")) {
			return Bitmap.CompressFormat.PNG;
		} else {
			return Bitmap.CompressFormat.JPEG;
		}
	}

	/**
	 * 获得缓存的Bitmap
	 * 
	 */
	public static Bitmap getImg(String url) {
		Bitmap bitmap = null;
		if (isMounted()) {

			File file = new File(CACHEDIR, getName(url));
			// Returns null when storage is unmounted or the file is missing.
			if (file.exists()) {

				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}

		}
		return bitmap;
	}

	/**
	 * 根据图片地址名称命名
	 */
	public static String getName(String url) {
		// Keeps the text after the last slash, so "a/b/c.png" gives "c.png". With no slash,
		// lastIndexOf returns -1 and the whole string is kept.
		return url.substring(url.lastIndexOf("/") + 1);

	}
}

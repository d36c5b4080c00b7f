/*
 * Builds file paths for cached book pages under a storage base folder plus a language-dependent
 * subfolder, and saves, checks and removes page files there. getCacheDir resolves the base folder
 * once and appends getBurnFilesDir; getBookDir and getPagePath then append the book id and page
 * id, so book 12, page 3 becomes base + "/ObviNo/burnfiles-vip/12/3". savePage, hasPage and
 * deletePage all act on that same path, and savePage never overwrites an existing page file, so a
 * page must be deleted before it can be written again.
 */
package com.jb.reader.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.obvino.GlobalVar;
import com.obvino.util.StorageUtils;
import com.obvino.util.XorCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.utils.log.Logger;

public class PageCache {
	private static final String cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/BurnBook/Cache/1/";
	private static String baseDir = null;
	private static String extraDir = null;

	/**
	 * Chooses the subfolder from BurnApp.getWebLang(): "zh-TW" gets the rTW variant and any other
	 * value gets the default one. The returned path begins and ends with a slash so callers can
	 * concatenate it straight onto a base path.
	 */
	public static String getBurnFilesDir() {
		
		String burnfilesDir = "/ObviNo/burnfiles-vip/";
		
		if(BurnApp.getWebLang().equals("zh-TW")) {
			burnfilesDir = "/ObviNo/burnfiles-rTW-vip/";
		}
		
		final File burnFilesDir = new File(burnfilesDir);
		if (!burnFilesDir.exists()) {
			burnFilesDir.mkdirs();
		}
		
		return burnfilesDir;
	}

	public static void deletePage(Context context, int bookId,
			int pageId) {
		final String dir = getCacheDir(context);
		final String from=dir+Integer.toString(bookId)+"/"+Integer.toString(pageId);
		final File file=new File(from);
		
		// Only a regular file is deleted; if a directory sits at this path it stays, and the log
		// shows false.
		if(file.exists()){
			Logger.log("to delete>>>"+from);
			boolean delete=false;
			if(file.isFile())
				delete=file.delete();
			Logger.log("to delete>>>"+delete);
		}else{
			Logger.log("not to delete>>>"+from);
		}
	
	}

	public static String getBookDir(Context context, int bookId) {
		final String dir = getCacheDir(context) + Integer.toString(bookId);

		return dir;
	}

	public static String getCacheDir(Context context) {
		// The base folder is resolved on the first call only and kept in the static baseDir. The
		// StorageUtils external path is preferred, and the app's internal files folder is used
		// when that returns null. Later calls ignore their context.
		if (baseDir == null) {
			baseDir = StorageUtils.getExternalStoragePath();
			if (baseDir == null) {
				final Context app = context.getApplicationContext();
				baseDir = app.getFilesDir().getAbsolutePath();
			}
		}
		// The language subfolder is recomputed on every call, so a change of web language switches
		// to another cache folder while baseDir stays fixed.
		String dir = baseDir + getBurnFilesDir();

		final File burnFilesDir = new File(dir);
		if (!burnFilesDir.exists()) {
			burnFilesDir.mkdirs();
		}
		return dir;
	}

	public static String getPagePath(Context context, int bookId,
			int pageId) {

		return getBookDir(context, bookId) + "/" + Integer.toString(pageId);
	}

	public static boolean hasPage(Activity activity, int bookId,
			int pageId) {
		final String path = getPagePath(activity, bookId, pageId);
		return new File(path).exists();
	}

	public static void savePage(Context context, int bookId,
			int pageId, byte[] buf) throws IOException {
		String bookDirPath = getBookDir(context, bookId);
		if (bookDirPath == null) {
			return;
		}

		File bookDir = new File(bookDirPath);
		if (!bookDir.exists()) {
			if (!bookDir.mkdirs()) {
				return;
			}
		}

		String path = getPagePath(context, bookId, pageId);
		File pageFile = new File(path);
		// An existing page file is kept as is and the new bytes are dropped.
		if (pageFile.exists()) {
			return;
		}

		RandomAccessFile out = null;
		try {
			// page content is stored encoded with the app key
			byte[] buf2 = XorCipher.xorText(buf, GlobalVar.getKA());
			out = new RandomAccessFile(pageFile, "rw");
			out.write(buf2);
		} catch (IOException e) {
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				pageFile.delete();
			}
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}

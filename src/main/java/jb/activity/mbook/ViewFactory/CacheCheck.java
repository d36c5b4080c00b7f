/*
 * Answers whether a book, identified by its front URL, is stored locally by asking
 * BookManager.findDotKey, counting any positive key as downloaded. The two checks always give
 * opposite answers for the same URL.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;

import com.obvino.database.BookManager;

public class CacheCheck {
	private static CacheCheck instance;
	
	private CacheCheck(){}

	/**
	 * Creates the shared instance lazily on the first call and reuses it afterwards.
	 */
	public static CacheCheck getInstance() {
		if (instance == null) {
			instance = new CacheCheck();
		}
		return instance;
	}
	
	/**
	 * 判读一本书是否是没有下载的，个别地方可以取反使用
	 * @param frontUrl 书籍标示
	 */
	public boolean isNotDownloaded(Context context,String frontUrl) {
		long resultLong = BookManager.getInstance().findDotKey(frontUrl);
		if (resultLong <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判读一本书是否是已经下载的，个别地方可以取反使用
	 * @param frontUrl 书籍标示
	 */
	public boolean isDownloaded(Context context,String frontUrl,boolean isFavor) {
		long resultLong = BookManager.getInstance().findDotKey(frontUrl);
		if (resultLong > 0) {
			return true;
		} else {
			return false;
		}
	}
}

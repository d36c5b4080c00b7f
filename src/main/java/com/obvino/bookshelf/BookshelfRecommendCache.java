/*
 * Keeps one lazily created instance that gathers recommendation blocks from request results,
 * stores them in local settings and reads them back as RecItem objects. onResult appends
 * qualifying blocks to pendingBooks, onError saves them through runAction(0), and runAction(1)
 * loads them, using the built-in JSON when nothing is stored. Saving and loading share the
 * settings key "bookshelf_add_dialog_data".
 */
package com.obvino.bookshelf;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.RecItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BookshelfRecommendCache implements ResultCallback {

	private static BookshelfRecommendCache instance;

	/**
	 * Cleared by onNoNetwork, which onSuccess also calls.
	 */
	private boolean requesting = false;

	/**
	 * Holds the raw text of each accepted block, in arrival order; nothing in this class empties
	 * it, so each save writes everything collected since the instance was created.
	 */
	private JSONArray pendingBooks = new JSONArray();

	// Fallback recommendation data used when nothing has been stored yet
	private final String defaultBooksJson = "[{\"type\":20009,\"href\":\"4596\",\"title\":\"其他男生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":222140,\"name\":\"校园护花高手\",\"author\":\"天外肥仙\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/11/25/222140_mid_11.jpg\",\"bookname\":\"校园护花高手\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":242564,\"name\":\"绝世邪神\",\"author\":\"纯情犀利哥\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/10/01/242564_mid_5.jpg\",\"bookname\":\"绝世邪神\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":209420,\"name\":\"我的贴身校花\",\"author\":\"带玉\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/10/01/209420_mid_5.jpg\",\"bookname\":\"我的贴身校花\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":212570,\"name\":\"超级狂少\",\"author\":\"陨落星辰\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/10/01/212570_mid_4.jpg\",\"bookname\":\"超级狂少\",\"allprice\":1}]},{\"type\":20009,\"href\":\"4596\",\"title\":\"其他女生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":307612,\"name\":\"权妃之帝医风华\",\"author\":\"阿彩\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/09/30/307612_mid_4.jpg  \",\"bookname\":\"权妃之帝医风华\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":345152,\"name\":\"王爷绝宠废柴妃\",\"author\":\"碧沁\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/09/30/345152_mid_5.jpg\",\"bookname\":\"王爷绝宠废柴妃\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":343124,\"name\":\"嫡妃带球萌萌哒\",\"author\":\"猫小猫\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/09/30/343124_mid_6.jpg\",\"bookname\":\"嫡妃带球萌萌哒\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":360058,\"name\":\"总裁绝宠千亿孕妻\",\"author\":\"决不妥协\",\"imgsrc\":\"http://cache./software/ebook/cover/2014/09/28/360058_mid_4.jpg\",\"bookname\":\"总裁绝宠千亿孕妻\",\"allprice\":1}]}]";

	private BookshelfRecommendCache() {

	}

	/**
	 * Creation is not synchronized, and every call runs request() on the instance before returning
	 * it.
	 */
	public static BookshelfRecommendCache getInstance() {
		if (BookshelfRecommendCache.instance == null) {
			BookshelfRecommendCache.instance = new BookshelfRecommendCache();
		}
		BookshelfRecommendCache.instance.request();
		return BookshelfRecommendCache.instance;
	}

	public void request() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onNoNetwork(ApiRequest request) {
		requesting = false;
	}

	@Override
	public void onSuccess(ApiRequest request) {
		onNoNetwork(request);
	}

	@Override
	public void onResult(ApiRequest request, BaseControl control) {
		// Only type 20009 blocks are kept, and blocks with style 1 or 9 are dropped; a style 4
		// block, for example, is appended.
		if (control != null && control.getType() == 20009) {
			RecItem item = (RecItem) control;
			int style = item.getStyle();
			if (style != 1 && style != 9) {
				try {
					// Putting at index length() adds the value after the current last element.
					pendingBooks.put(pendingBooks.length(), item.rawText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(ApiRequest request) {
		runAction(0);
	}

	/**
	 * Action 0 saves and always returns null, and action 1 returns the loaded list. Any other
	 * action, or a load that throws, also returns null. The method is synchronized so a save and a
	 * load never run at the same time.
	 */
	public synchronized List<RecItem> runAction(int action) {
		switch (action) {
			case 0:
				try {
					saveToPrefs();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					return loadFromPrefs();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

		}
		return null;
	}

	private void saveToPrefs() {
		// An empty collection writes nothing, so data saved earlier stays in settings.
		if(pendingBooks != null && pendingBooks.length() > 0) {
			LocalSettings.getInstance().putString(
					"bookshelf_add_dialog_data",
					pendingBooks.toString());
		}
	}

	private List<RecItem> loadFromPrefs() {
		List<RecItem> list = new ArrayList<RecItem>();
		String dataStr = LocalSettings
				.getInstance()
				.getString(
						"bookshelf_add_dialog_data", "");
		// A missing or empty stored value falls back to defaultBooksJson.
		if(dataStr == null || dataStr.equals("")) {
			dataStr = defaultBooksJson;
		}
		try {
			if(dataStr != null && !dataStr.equals("")) {
				JSONArray array = new JSONArray(dataStr);
				// Each element is read with getString and its bytes are parsed into a RecItem.
				// Empty elements are skipped. A JSONException stops the loop, and the items built
				// so far are still returned.
				for(int i=0;i<array.length();i++) {
					String item = array.getString(i);
					if(item != null && !item.equals("")) {
						RecItem recItem = new RecItem(item.getBytes());
						list.add(recItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}

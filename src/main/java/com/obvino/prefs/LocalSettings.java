/*
 * Keeps reading and UI settings, teaching flags, search history and two pending-ad flags in the
 * "LocalSetting" preference file, and mirrors most of these values into GlobalVar and
 * ReaderConfig. checkFirstLaunch is the startup entry point. If the file is empty, the user is
 * marked as new and the file is seeded from the current in-memory defaults; otherwise the stored
 * values are loaded into the globals. After that it loads the search lists and stamps the current
 * version. Each setter commits its own key at once, and the teaching getters default to true when
 * a key is missing.
 */
package com.obvino.prefs;

import android.content.Context;

import com.obvino.GlobalVar;
import com.jb.book.config.ReaderConfig;

import java.util.List;
import java.util.Map;

public class LocalSettings extends PrefsBase {

	/**
	 * Built once from GlobalVar.version when the class loads, so keys that use this prefix are
	 * separate for each app version.
	 */
	public static final String fullscreenAdShowCountPrefix = "fullscreen_ad_showcount"
			+ "_" + GlobalVar.version + "_";

	private static LocalSettings instance = null;

	public static LocalSettings getInstance() {
		if (instance == null) {
			instance = new LocalSettings();
		}

		return instance;
	}

	@Override
	public void init(Context context) {
		super.init(context);

		// Must come after super.init, which sets the shared appContext this line reads.
		prefs = appContext.getSharedPreferences("LocalSetting",
				Context.MODE_PRIVATE);
	}

	public void checkFirstLaunch() {
		// An empty map means nothing has ever been stored in this file, which is taken as a first
		// launch.
		Map<String, ?> keys = prefs.getAll();

		if (keys.size() == 0) {
			GlobalVar.isFirstUser = true;
			GlobalVar.isFirstPersonCenterLogin = true;
			// Seeds the file from the in-memory defaults, so later launches take the loadSettings
			// branch.
			saveSettings();
			setAllTeachingFlags(true);
			setCheckForUpdate(false);
		} else {
			loadSettings();
		}

		// isUpdateUser comes from loadSettings comparing the stored spversion; on the first-launch
		// path it keeps whatever GlobalVar already held.
		if (GlobalVar.isUpdateUser) {
			setAllTeachingFlags(true);
		}

		if (GlobalVar.isFirstUser) {

			prefs.edit().putInt("issugd", 0).commit();

			GlobalVar.isShowRegistPop = 1;
			prefs.edit().putInt("IsSecondLogin", 1).commit();

			setAllTeachingFlags(true);
		}

		loadStartData();
		loadSearchRecords();

		// Written last, so the next launch's loadSettings compares against this version.
		prefs.edit().putString("spversion", GlobalVar.version).commit();
	}

	private void loadSettings() {
		GlobalVar.isTipNewUser = prefs.getInt("IsTipNewUser", 0);

		GlobalVar.movement = prefs.getInt("movement", 1);
		GlobalVar.preDownLoadNum = prefs.getInt("PreChapterNum", 3);
		GlobalVar.isShowImage = prefs.getInt("GetImgInWifi", 1);
		GlobalVar.automaticLoadMore = prefs.getInt("automaticLoadMore", 1);
		// PageMode is read twice: once into the field, and again for setFlipPageMode, whose
		// default is the value just read.
		GlobalVar.pageMode = prefs
				.getString("PageMode", GlobalVar.pageMode);

		GlobalVar.setFlipPageMode(prefs.getString("PageMode",
				GlobalVar.pageMode));
		GlobalVar.isShowStatus = prefs.getBoolean("status_isshow", false);
		GlobalVar.keepScreenOn = prefs.getInt("keepScreenOn", 1);
		GlobalVar.canvasMode = prefs.getInt("CanvasMode", 0);
		GlobalVar.skinSetting = prefs.getInt("skinid", 2);

		// A stored skin of 0 is treated like a missing key and becomes 2.
		if (GlobalVar.skinSetting == 0) {
			GlobalVar.skinSetting = 2;
		}
		GlobalVar.bgLightType = prefs.getInt("BGLight_new", GlobalVar.bgLightType);
		GlobalVar.bgLightTypeNight = prefs.getInt("BGLightNight_new", GlobalVar.bgLightTypeNight);
		GlobalVar.isSystemLight = prefs.getBoolean("isSystemLight", GlobalVar.isSystemLight);

		GlobalVar.setWebTextSize(prefs.getInt("FontSize", GlobalVar.webFontSize));
		// The key names do not match the fields: "Light" feeds pageStyle, "dayThemeId" feeds
		// turnMode and "nightThemeId" feeds animationMode. saveSettings writes the same pairs, so
		// change both sides together.
		ReaderConfig.pageStyle = prefs.getInt("Light", ReaderConfig.pageStyle);
		ReaderConfig.turnMode = prefs.getInt("dayThemeId", ReaderConfig.turnMode);
		ReaderConfig.animationMode = prefs.getInt("nightThemeId", ReaderConfig.animationMode);
		GlobalVar.volumeSwitch = prefs.getBoolean("volumeSwitch", GlobalVar.volumeSwitch);
		GlobalVar.superRecomText = prefs.getString("bsSuperRecomText", GlobalVar.superRecomText);

		// A missing spversion reads as "0", so an older file counts as an update unless the
		// current version is "0".
		String spversion = prefs.getString("spversion", "0");
		GlobalVar.isUpdateUser = !spversion.equals(GlobalVar.version);

		ReaderConfig.sdcardState = prefs.getInt("local_setting_system_skin_id", ReaderConfig.sdcardState);

		// Read from a key that saveSettings never writes, so it stays false until something else
		// stores it.
		GlobalVar.isSplash = prefs.getBoolean("ad_ssp_last_switch", false);

	}

	private void saveSettings() {
		// When the scale is above 1, the second call replaces the scaled size with 0.95 times
		// whatever webFontSize holds after the first call.
		GlobalVar.setWebTextSize((int) (GlobalVar.webFontSize * GlobalVar.canvasScale));
		if (GlobalVar.canvasScale > 1f) {
			GlobalVar.setWebTextSize((int) (GlobalVar.webFontSize * 0.95));
		}

		// Writes bs_show_type, which loadSettings does not read. It omits IsTipNewUser,
		// status_isshow and ad_ssp_last_switch, so those load with their own defaults.
		prefs.edit().putInt("movement", GlobalVar.movement)
				.putInt("PreChapterNum", GlobalVar.preDownLoadNum)
				.putInt("automaticLoadMore", GlobalVar.automaticLoadMore)
				.putString("PageMode", GlobalVar.pageMode)
				.putInt("keepScreenOn", GlobalVar.keepScreenOn)
				.putInt("CanvasMode", GlobalVar.canvasMode)
				.putInt("skinid", GlobalVar.skinSetting)
				.putInt("BGLight_new", GlobalVar.bgLightType)
				.putInt("BGLightNight_new", GlobalVar.bgLightTypeNight)
				.putInt("FontSize", GlobalVar.webFontSize)
				.putInt("dayThemeId", ReaderConfig.turnMode)
				.putInt("nightThemeId", ReaderConfig.animationMode)
				.putInt("GetImgInWifi", GlobalVar.isShowImage)
				.putInt("local_setting_system_skin_id", ReaderConfig.sdcardState)
				.putInt("Light", ReaderConfig.pageStyle)
				.putBoolean("volumeSwitch", GlobalVar.volumeSwitch)
				.putBoolean("isSystemLight", GlobalVar.isSystemLight)
				.putInt("bs_show_type", GlobalVar.bsShowType)
				.putString("bsSuperRecomText", GlobalVar.superRecomText)
				.commit();
	}

	/**
	 * Sets five teaching keys. The three book-shelf guides, the book account flag and
	 * teachingReadingMenu2 are left untouched.
	 */
	public void setAllTeachingFlags(boolean value) {
		setTeachingIndex(value);
		setTeachingIntroduction(value);
		setTeachingReading(value);
		setTeachingReadingMenu(value);
		setTeachingCategoryIndex(value);
	}

	public void setTeachingIndex(boolean value) {
		prefs.edit().putBoolean("teachingIndex", value).commit();
	}

	public void setTeachingCategoryIndex(boolean value) {
		prefs.edit().putBoolean("teachingCategoryIndex", value).commit();
	}

	public void setTeachingBookShelfGuide1(boolean value) {
		prefs.edit().putBoolean("teaching_book_shelf_guide1", value).commit();
	}

	public void setTeachingBookShelfGuide2(boolean value) {
		prefs.edit().putBoolean("teaching_book_shelf_guide2", value).commit();
	}

	public void setTeachingBookShelfGuide3(boolean value) {
		prefs.edit().putBoolean("teaching_book_shelf_guide3", value).commit();
	}

	public void setTeachingBookAccount(boolean value) {
		prefs.edit().putBoolean("teaching_book_account", value).commit();
	}

	public void setTeachingIntroduction(boolean value) {
		prefs.edit().putBoolean("teachingIntroduction", value).commit();
	}

	public void setTeachingReading(boolean value) {
		prefs.edit().putBoolean("teachingReading", value).commit();
	}

	public void setCheckForUpdate(boolean value) {
		prefs.edit().putBoolean("checkforupdate", value).commit();
	}

	public void setTeachingReadingMenu(boolean value) {
		prefs.edit().putBoolean("teachingReadingMenu", value).commit();
	}

	public void setTeachingReadingMenu2(boolean value) {
		prefs.edit().putBoolean("teachingReadingMenu2", value).commit();
	}

	/**
	 * Missing keys read as true, so each flag counts as set until its setter stores false.
	 */
	public boolean isTeachingCategoryIndex() {
		return prefs.getBoolean("teachingCategoryIndex", true);
	}

	public boolean isTeachingBookShelfGuide1() {
		return prefs.getBoolean("teaching_book_shelf_guide1", true);
	}

	public boolean isTeachingBookShelfGuide2() {
		return prefs.getBoolean("teaching_book_shelf_guide2", true);
	}

	public boolean isTeachingBookShelfGuide3() {
		return prefs.getBoolean("teaching_book_shelf_guide3", true);
	}

	public boolean isTeachingBookAccount() {
		return prefs.getBoolean("teaching_book_account", true);
	}

	public boolean isTeachingIntroduction() {
		return prefs.getBoolean("teachingIntroduction", true);
	}

	public boolean isTeachingReadingMenu() {
		return prefs.getBoolean("teachingReadingMenu", true);
	}

	public boolean isTeachingReadingMenu2() {
		return prefs.getBoolean("teachingReadingMenu2", true);
	}

	public void setVolumeSwitch(boolean value) {
		prefs.edit().putBoolean("volumeSwitch", value).commit();
	}

	public void setLight(int value) {
		prefs.edit().putInt("Light", value).commit();
	}

	public void setPageMode(String value) {
		prefs.edit().putString("PageMode", value).commit();
	}

	public void setLocalDeleteLbook(boolean value) {
		prefs.edit().putBoolean("local_delete_lbook", value).commit();
	}

	public boolean isLocalDeleteLbook() {
		return prefs.getBoolean("local_delete_lbook", false);
	}

	/** Pending ad after leaving the reader; the reader clears it once it is seen. */
	public boolean shouldShowExitAd() {
		return prefs.getBoolean("showExitAd", false);
	}

	public void setShowExitAd(boolean value) {
		prefs.edit().putBoolean("showExitAd", value).commit();
	}

	/** Pending ad after going back from the reader; cleared like the exit one. */
	public boolean shouldShowBackAd() {
		return prefs.getBoolean("showBackAd", false);
	}

	public void setShowBackAd(boolean value) {
		prefs.edit().putBoolean("showBackAd", value).commit();
	}

	private void loadStartData() {
		// A missing key gives an empty string, which splits into one empty entry that the trim
		// check drops.
		String s = prefs.getString("SrchRecBnm", "");
		// entries are separated by the section sign
		String[] words = s.split(String.valueOf((char) 167));

		// The list held by startData is cleared and refilled in place, so anything holding that
		// same list sees the new contents.
		List<String> ltStringStartData = GlobalVar.startData.getSearchBookNames();
		ltStringStartData.clear();

		for (int i = 0; i < words.length; i++) {
			String arrayItem = words[i];
			// Whitespace-only entries are skipped, but kept entries are stored untrimmed.
			if (arrayItem.trim().length() > 0) {
				ltStringStartData.add(arrayItem);
			}
		}
		System.gc();
	}

	private void loadSearchRecords() {
		String s = prefs.getString("SrchRec", "");
		// entries are separated by the section sign
		String[] words = s.split(String.valueOf((char) 167));

		// index counts only kept entries, so blanks leave no gaps. For example, "a§§b" fills slots
		// 0 and 1 with a and b. Entries beyond the array length are dropped, and slots after the
		// last kept entry keep their earlier values.
		int index = 0;
		for (int i = 0; (i < words.length)
				&& (index < GlobalVar.searchRecords.length); i++) {
			String arrayItem = words[i];
			if (arrayItem.trim().length() > 0) {
				GlobalVar.searchRecords[index] = arrayItem;
				index++;
			}
		}
		System.gc();
	}
}

/*
 * Wraps SharedPreferences reads and writes behind static helpers. Most settings live in the
 * "setting" file, login data in "login", coupon records in "coupons_collect_record" and scheduling
 * data in "schedule_task_record", while the generic getters and setters take any key or file name.
 * Writes use commit(), so each setter blocks until the value is stored and returns whether that
 * succeeded. setLanguage stores only "zh-CN" or "zh-TW", and getLanguage falls back to
 * LocaleHelper when nothing is saved.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PreferenceUtils {
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static boolean isFollowingSystem(Context context) {
		// Defaults to true, so until a choice is saved the app counts as following the system.
		return PreferenceUtils.getPrefs(context).getBoolean(
				"FollowingSystem",
				true);
	}

	/**
	 * 获取最后设置的阅读语言设置；若没有设置，则返回当前系统语言环境，默认只支持简体、繁体中文。
	 * @return 当前在App中设置的语言环境
	 */
	public static String getLanguage(Context context) {
		String defaultLanguage = PreferenceUtils.getPrefs(context).getString(
				"language",
				null);
		// With no saved value, the system locale decides: only simplified Chinese maps to "zh-CN",
		// and everything else, English included, maps to "zh-TW".
		if (defaultLanguage == null)
		{
			//如果没有设置值，则匹配最后的默认值
			Locale locale = LocaleHelper.getInstance().getLocale();
			if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				defaultLanguage = "zh-CN";
			} else {
				defaultLanguage = "zh-TW";
			}
		}

		return defaultLanguage;
	}

	public static Locale getLocaleSetting(Context context) {
		String language = getLanguage(context);
		// A stored "zh-CN" or "zh-TW" maps straight to its Locale; the LocaleHelper fallback is
		// reached only when the key holds some other string, for example one written through
		// setStringPref.
		if ("zh-CN".equals(language)) {
			return Locale.SIMPLIFIED_CHINESE;
		} else if ("zh-TW".equals(language)) {
			return Locale.TRADITIONAL_CHINESE;
		}

		return LocaleHelper.getInstance().getLocale();
	}

	public static boolean setFollowingSystem(Context context, boolean value) {
		return PreferenceUtils.getPrefs(context).edit()
                .putBoolean("FollowingSystem", value).commit();
	}

	/**
	 * 设置App的语言环境
	 * @return 设置是否成功
	 */
	public static boolean setLanguage(Context context, Locale locale) {
		// Locale.CHINA and Locale.PRC are equal to SIMPLIFIED_CHINESE and Locale.TAIWAN to
		// TRADITIONAL_CHINESE, so those branches store the same codes; plain Locale.CHINESE, with
		// no country, is stored as "zh-CN".
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-CN").commit();
		}
		else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-TW").commit();
		}
		else if (Locale.CHINA.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-CN").commit();
		}
		else if (Locale.TAIWAN.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-TW").commit();
		}
		else if (Locale.PRC.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-CN").commit();
		}
		else if (Locale.CHINESE.equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-CN").commit();
		}
		else if ("zh-HK".equals(locale)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("language", "zh-TW").commit();
		}

		// Any locale not matched above, such as Locale.ENGLISH or null, is saved as "zh-TW".
		return PreferenceUtils.getPrefs(context).edit()
				.putString("language", "zh-TW").commit();
	}

    public static int getSkinId(Context context) {
        // Returns 0 until a skin id has been saved.
        return PreferenceUtils.getPrefs(context).getInt(
                "skinid",
                0);
    }
    public static boolean setSkinId(Context context, int skinId) {
        return PreferenceUtils.getPrefs(context).edit()
                .putInt("skinid", skinId).commit();
    }
    public static int getSkinType(Context context) {
        return PreferenceUtils.getPrefs(context).getInt(
				"skintype",
				0);
    }
    public static boolean setSkinType(Context context, int skinType) {
        return PreferenceUtils.getPrefs(context).edit()
                .putInt("skintype", skinType).commit();
    }
    public static String getOnlineSkinDir(Context context) {
        // Getter and setter share this exact key string; changing it in one place would orphan the
        // stored directory.
        return PreferenceUtils.getPrefs(context).getString(
				"onlioneskindir",
				null);
    }
    public static boolean setOnlineSkinDir(Context context, String dir) {
        return PreferenceUtils.getPrefs(context).edit()
                .putString("onlioneskindir", dir).commit();
    }

	public static boolean setUserHeadType(Context context, int type) {
		// Only types 0, 1 and 2 are stored; any other value returns false without writing.
		if (type != 0 && type != 1 && type != 2) {
			return false;
		}
		return PreferenceUtils.getPrefs(context).edit()
				.putInt("user_head_type", type).commit();
	}

	public static boolean setUserHeadUrl(Context context, String headUrl) {
		return PreferenceUtils.getPrefs(context).edit()
				.putString("user_head_url", headUrl).commit();
	}

	public static boolean setNickname(Context context, String nickName) {
		return PreferenceUtils.getPrefs(context).edit()
				.putString("nickname", nickName).commit();
	}
	public static boolean setGender(Context context, int gender) {
		// Accepts 0, 1 or 2; e.g. -1 or 3 returns false and leaves the stored gender unchanged.
		if (-1 < gender && gender < 3) {
			return PreferenceUtils.getPrefs(context).edit()
					.putInt("gender", gender).commit();
		}
		return false;
	}
	public static boolean setCommentNotify(Context context, String value) {

		// Null or empty strings are rejected with false, so this setter cannot clear the value;
		// getCommentNotify then still returns the last stored text, or "" if none.
		if (!TextUtils.isEmpty(value)) {
			return PreferenceUtils.getPrefs(context).edit()
					.putString("commentNotify", value).commit();
		} else {

			return false;
		}

	}

	public static String getCommentNotify(Context context) {

		return PreferenceUtils.getPrefs(context).getString(
				"commentNotify", "");

	}

	public static boolean setNightMode(Context context, boolean value)
	{
		return PreferenceUtils.getPrefs(context).edit()
				.putBoolean("night_mode_switcher", value).commit();
	}
	public static boolean isNightModeSwitchOn(Context context) {
		// Off by default: false until setNightMode stores true.
		return PreferenceUtils.getPrefs(context).getBoolean(
				"night_mode_switcher", false);
	}

	private static SharedPreferences getLoginPrefs(Context context) {
		// Login values go to a separate "login" file, apart from the general settings.
		return context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public static boolean setOpenId(Context context, String value) {
		return PreferenceUtils.getLoginPrefs(context).edit()
				.putString("openid", value).commit();
	}

	public static boolean setAccessToken(Context context, String value) {
		return PreferenceUtils.getLoginPrefs(context).edit()
				.putString("access_token", value).commit();
	}
	private static SharedPreferences getCouponPrefs(Context context) {
		return context.getSharedPreferences("coupons_collect_record", Context.MODE_PRIVATE);
	}
	public static String getCouponRecord(Context context, String key) {
		// Returns null for a key never recorded.
		return PreferenceUtils.getCouponPrefs(context).getString(key, null);
	}
	public static boolean setCouponRecord(Context context, String key, String value) {
		return PreferenceUtils.getCouponPrefs(context).edit()
				.putString(key, value).commit();
	}

	private static SharedPreferences getScheduleTaskPrefs(Context context) {
		// Schedule data uses its own file, shared by the time savers and the keyed record methods.
		return context.getSharedPreferences("schedule_task_record", Context.MODE_APPEND);
	}
	public static boolean saveLastScheduleTime(Context context, long value) {
		return PreferenceUtils.getScheduleTaskPrefs(context).edit()
				.putLong("last_schedule_time", value).commit();
	}
	public static boolean saveScheduleTime(Context context, long value) {
		return PreferenceUtils.getScheduleTaskPrefs(context).edit()
				.putLong("schedule_time", value).commit();
	}
	public static boolean setScheduleRecord(Context context, String key, String value) {
		// A null context or empty key returns false before touching preferences; getScheduleRecord
		// likewise returns null.
		if (context == null || TextUtils.isEmpty(key))
			return false;

		return PreferenceUtils.getScheduleTaskPrefs(context).edit()
				.putString(key, value).commit();
	}
	public static String getScheduleRecord(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return null;

		return PreferenceUtils.getScheduleTaskPrefs(context).getString(key, null);
	}

	public static String getVipLastRecordTime(Context context) {
		return PreferenceUtils.getPrefs(context).getString("vip_last_record_time",
				null);
	}

	public static boolean setVipLastRecordTime(Context context, String value) {
		return PreferenceUtils.getPrefs(context).edit()
				.putString("vip_last_record_time", value).commit();
	}
	public static boolean setNewUserBag(Context context, String value) {
		return PreferenceUtils.getPrefs(context).edit()
				.putString("new_user_bag", value).commit();
	}

	public static boolean clearNewUserBagDelete(Context context, int order){
		return PreferenceUtils.getPrefs(context).edit()
				.putBoolean(order == 1 ? "new_user_bag_delete_type1": "new_user_bag_delete_type2",true).commit();
	}
	public static String getStringPref(Context context, String key) {
		return PreferenceUtils.getPrefs(context).getString(key,null);
	}
	public static boolean setStringPref(Context context, String key, String value){
		return PreferenceUtils.getPrefs(context).edit()
				.putString(key,value).commit();
	}


	/**
	 * 检查今天是否已签到；若上次签到不是今天，则记录当前时间并返回false
	 * @return 今天是否已签到
     */
	public static boolean checkDailyAttend(Context context){
		// The file "attend" under key "day" holds the last check time; it reads 0 when never set,
		// which formats as the epoch's day and so does not match today.
		long lastDay = PreferenceUtils.getLongPref(context,"attend","day");
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Comparing yyyy-MM-dd strings in the default time zone tests calendar days, not 24-hour
		// spans: a check at 23:59 and another at 00:01 count as different days.
		String lastTime = dateFormat.format(lastDay);
		String currentTimeStr = dateFormat.format(currentTime);
		if(!lastTime.equals(currentTimeStr)){
			// Only the first check on a new day writes; a repeat on the same day returns true and
			// keeps the stored time.
			PreferenceUtils.setLongPref(context,"attend","day", currentTime);
			return false;
		}else {
			return true;
		}
	}


	public static long getLongPref(Context context,String preferenceKey,String key){
		// preferenceKey names the SharedPreferences file, not a key; a null context or name
		// returns 0, the same as a missing value.
		if(context == null || preferenceKey == null) return 0;
		return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE).getLong(key,0l);

	}


	public static boolean setLongPref(Context context,String preferenceKey,String key ,long value){
		// Returns false without writing when the context or file name is null.
		if(preferenceKey == null || context == null) return false;
		return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE).edit().putLong(key,value).commit();
	}

	public static long getDefaultLong(Context context, String key) {
		// A null context yields 0 rather than throwing.
		if(context != null)
		{
			return PreferenceUtils.getPrefs(context).getLong(key, 0);
		}
		return 0;
	}
	public static boolean setDefaultLong(Context context, String key, long value) {
		if (context != null) {
			return PreferenceUtils.getPrefs(context).edit()
					.putLong(key, value).commit();
		}
		return false;
	}

	public static int getIntPref(Context context,String preferenceKey,String key ,int defaultValue){
		// A missing key gives defaultValue, but a null context or file name gives 0.
		if(context == null || preferenceKey == null) return 0;
		return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE).getInt(key,defaultValue);
	}


	public static boolean setIntPref(Context context,String preferenceKey,String key ,int value){
		if(preferenceKey == null || context == null) return false;
		return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE).edit().putInt(key,value).commit();
	}
	public static int getDefaultInt(Context context, String key, int defaultValue) {
		// A null context returns 0, not defaultValue; e.g. getDefaultInt(null, key, 7) gives 0.
		if(context != null)
		{
			return PreferenceUtils.getPrefs(context).getInt(key, defaultValue);
		}
		return 0;
	}
	public static boolean setDefaultInt(Context context, String key, int value) {
		if (context != null) {
			return PreferenceUtils.getPrefs(context).edit()
					.putInt(key, value).commit();
		}
		return false;
	}

	public static String getStringByKey(Context context,String key){
		// Same lookup as getStringPref: the "setting" file, with null when the key is absent.
		return PreferenceUtils.getPrefs(context).getString(key,null);
	}

	public static boolean setDefaultString(Context context, String key, String value)
	{
		return PreferenceUtils.getPrefs(context).edit()
				.putString(key, value).commit();
	}

	/** True when none of this app's processes is in the foreground, as the reader opens. */
	public static boolean isAppInBackground(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		// With no process list available, the app is treated as in the foreground.
		if (processes == null) {
			return false;
		}
		for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
			// Only a process named exactly like the package counts, and only at
			// IMPORTANCE_FOREGROUND; a visible but not foreground process still leads to true.
			if (info.processName.equals(context.getPackageName())
					&& info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return false;
			}
		}
		return true;
	}
}

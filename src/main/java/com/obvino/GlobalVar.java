package com.obvino;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.garbevia.freebook.wxapi.WxUserInfo;
import com.obvino.protocol.control.dataControl.DCAccountList;
import com.obvino.protocol.control.layout.AppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

/**
 * The app's static state: hosts, device and user keys, paths and the reader settings that
 * LocalSettings and UserInfoStore load and save.
 */
public class GlobalVar {

	// Hosts. Both point at the book server that ServerConfig names; the start config may switch
	// the web host to its first tab.
	public static String http_prex = "http://";
	public static String http_host = ServerConfig.getServer() + "/api";
	public static String host = ServerConfig.getServer();
	public static final String NEW_INTERFACE_FLAG = "/v1";
	public static boolean isUserLocalIp = false;

	// Product and version.
	public static String version = "";
	public static String versionName = "";
	public static String versionCode = "";
	public static String freeVersionName = "";
	public static int freeVersionCode;
	public static final String pro_ID = "mbook";
	public static final String BURN_SOFT_ID = "128";
	public static String channel = "";
	public static int abRom;
	public static boolean isPreVersion = false;
	public static boolean canVersionUpdata = true;
	public static long INSTALL_DAY_TIMEMILLI = System.currentTimeMillis();

	// Device.
	public static String KA;
	public static String VPS = "";
	public static String UNION_ID = "";
	public static String imsi = "";
	public static String macAdr = "";
	public static boolean isImei;
	public static int networkOperator;
	public static Point screenDisplay = new Point(480, 800);
	public static float canvasScale = 1f;

	// User.
	private static String ggNum = "";
	public static String SID = "";
	public static String ggToken = "";
	public static String freeToken = "";
	public static String goId = "";
	public static long goAccountId;
	public static String nickName = "";
	public static String password = "";
	public static String phoneNum = "";
	public static String rememberPW = "0";
	public static String showAccount = "";
	public static boolean bNewUser;
	public static boolean isFirstUser;
	public static boolean isUpdateUser;
	public static boolean isFirstPersonCenterLogin;
	public static int isTipNewUser;
	public static int isShowRegistPop;
	public static boolean hasTopicMsgNotify;
	public static int selfMsgCount;
	private static boolean userBuy;
	public static IWXAPI wxApi;
	public static WxUserInfo wxUserInfo;
	public static DCAccountList dcAccountSelectList;

	// The start config from the server; a default one until it arrives.
	public static AppConfig startData = new AppConfig();

	// Paths.
	public static String bookCoverPath = "";
	public static String cachePath = "";
	public static String skinPath = "";

	// Reader and shelf settings (LocalSettings loads and saves them).
	public static int skinSetting = 2;
	public static String pageMode = "水平滑屏";
	public static int webFontSize = 20;
	public static int ocWebFontSize = 20;
	public static int bgLightType = 50;
	public static int bgLightTypeNight = 20;
	public static boolean isSystemLight = true;
	public static int canvasMode;
	public static int movement = 1;
	public static int keepScreenOn = 1;
	public static int isShowImage = 1;
	public static int automaticLoadMore = 1;
	public static int preDownLoadNum = 3;
	public static boolean isShowStatus;
	public static boolean isSplash;
	public static boolean volumeSwitch;
	public static int bsShowType;
	public static String superRecomText = "";
	public static String[] searchRecords = new String[10];
	public static int adShowAll;
	public static int adShowTime = 3;

	private static String curBookCoverImgSrc;

	/**
	 * Reads the screen, the version and the storage paths. A restart keeps the values that
	 * are already set unless force is true.
	 */
	public static void init(Activity activity, boolean force) {
		if (!force && version.length() > 0)
			return;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenDisplay = new Point(dm.widthPixels, dm.heightPixels);
		canvasScale = dm.density;
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName == null ? "1.0" : info.versionName;
			versionName = version;
			freeVersionName = version;
			freeVersionCode = info.versionCode;
			versionCode = String.valueOf(info.versionCode);
		} catch (Exception e) {
			version = "1.0";
		}
		File root = activity.getExternalFilesDir(null);
		if (root == null)
			root = activity.getFilesDir();
		bookCoverPath = dir(root, "cover");
		cachePath = dir(activity.getCacheDir(), "data");
		skinPath = dir(root, "skin");
	}

	private static String dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getKA() {
		return KA;
	}

	public static String getGGNum() {
		return ggNum;
	}

	public static void setGGNum(String value) {
		ggNum = value == null ? "" : value;
	}

	public static String getProductType() {
		return "abroad";
	}

	public static boolean getIsCol() {
		return false;
	}

	public static boolean isEmbedded() {
		return false;
	}

	public static boolean isHtmlEnabled() {
		return false;
	}

	public static boolean isShowBookshelf() {
		return true;
	}

	public static boolean isShowFreeGetBtn() {
		return true;
	}

	/** Whether the install came through a paid channel; the buy channel SDK reports it. */
	public static boolean isUserBuy() {
		return userBuy;
	}

	public static String getVersionNumberString() {
		return "'" + version + "'";
	}

	public static void setSelfMsgCount(int count) {
		selfMsgCount = count;
	}

	public static void setFlipPageMode(String mode) {
		pageMode = mode;
	}

	/** The reader's web text size; the server controls follow it. */
	public static void setWebTextSize(int size) {
		webFontSize = size;
		ocWebFontSize = size;
	}

	public static void setCurBookCoverImgSrc(String src) {
		curBookCoverImgSrc = src;
	}

	/** Hands out the cover that a detail screen left and clears it. */
	public static String removeCurBookCoverImgSrc() {
		String src = curBookCoverImgSrc;
		curBookCoverImgSrc = null;
		return src;
	}
}

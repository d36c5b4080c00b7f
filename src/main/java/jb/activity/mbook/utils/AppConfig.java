package jb.activity.mbook.utils;

/**
 * The app's keys for the signed web links (SignUtil.buildSignedUrl). They are settings, like the
 * server address: the system properties "mbook.appkey", "mbook.appsecret" and "mbook.apptype",
 * empty when unset.
 */
public class AppConfig {

	public static String getAppKey() {
		return System.getProperty("mbook.appkey", "");
	}

	public static String getAppSecret() {
		return System.getProperty("mbook.appsecret", "");
	}

	public static String getAppType() {
		return System.getProperty("mbook.apptype", "");
	}
}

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

	/** The WeChat app id for sign-in, share and its registration: "mbook.wxappid", empty when unset. */
	public static String getWxAppId() {
		return System.getProperty("mbook.wxappid", "");
	}

	/** The WeChat app secret for the sign-in token: "mbook.wxsecret", empty when unset. */
	public static String getWxSecret() {
		return System.getProperty("mbook.wxsecret", "");
	}

	/** The scope WeChat sign-in asks for: "mbook.wxscope", the user's profile when unset. */
	public static String getWxScope() {
		return System.getProperty("mbook.wxscope", "snsapi_userinfo");
	}

	/** The state WeChat sign-in sends and gets back: "mbook.wxstate", empty when unset. */
	public static String getWxState() {
		return System.getProperty("mbook.wxstate", "");
	}

	/** The QQ app id for QQ sign-in: "mbook.qqappid", empty when unset. */
	public static String getQqAppId() {
		return System.getProperty("mbook.qqappid", "");
	}
}

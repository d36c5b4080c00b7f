/*
 * Static helpers shared by activities. They cover keyboard control, date formatting and parsing,
 * device-info request parameters and signatures, reading and writing raw files and assets, and
 * window settings such as screen timeout, orientation, full screen and brightness. The class keeps
 * no state of its own, but it reads and writes static fields elsewhere. Both parameter builders
 * store the display size into GlobalVar.screenDisplay, setFullScreen obeys GlobalVar.isShowStatus,
 * and applyScreenTimeoutSetting maps ReaderConfig.pageStyle onto setScreenOffTimeout.
 * readAssetText opens an asset, hands the stream to readStreamText and closes it afterwards.
 */
package com.obvino.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obvino.GlobalVar;
import com.jb.book.config.ReaderConfig;
import jb.activity.mbook.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {
	// 检查是否有相应的权限
	public static boolean hasPermission(String permission, Context context) {
		// The check is made against this application's own package name, so it reports whether the
		// permission was granted to this app.
		int checkPermission = context.getPackageManager().checkPermission(permission, context.getPackageName());
		return checkPermission == PackageManager.PERMISSION_GRANTED;
	}

	// 隐藏输入法键盘
	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// The keyboard is tied to the focused view's window token; when no view has focus, nothing
		// is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInput(Context ctx, View targetView) {
		if (ctx == null) {
			return;
		}

		if (targetView != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftInput(Context ctx, View targetView) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 导出当前系统日期
	 * 
	 * @param format
	 *            日期的格式
	 * @return 当前系统日期
	 */
	public static String formatCurrentDate(String format) {
		Date date = new Date();
		// A new formatter is built on each call with the default locale; an invalid pattern makes
		// this constructor throw IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 导出日历
	 * 
	 * @param strDate
	 *            日期字符串
	 * @param strPattern
	 *            日期格式
	 * @return 导出的日历
	 */
	public static Calendar parseDate(String strDate, String strPattern) {
		Date tempDate = new Date();
		Calendar calendar = Calendar.getInstance();
		// A null or empty date or pattern returns null before parsing, and so does text the
		// pattern cannot parse, after its stack trace is printed.
		if (strPattern == null || strDate == null || strDate.length() <= 0 || strPattern.length() <= 0) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(strPattern);
		try {
			tempDate = sdf.parse(strDate);
			calendar.setTime(tempDate);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}
		return calendar;
	}

	/**
	 * 构造协议语句参数
	 */
	public static String buildHashParams(Activity activity) {
		/**
		 * 操作系统名称 ; 操作系统版本 ; 设备硬件型号 ; KA账号 ; 图书属性 ; 屏幕参数宽_高; 软件版本
		 */

		String platformName = "android" + android.os.Build.VERSION.RELEASE;
		String deviceName = android.os.Build.MODEL;
		Display disp = activity.getWindowManager().getDefaultDisplay();
		// Resolution is width and height joined by an underscore, e.g. a 720 by 1280 display gives
		// "720_1280"; the same two values are also stored in GlobalVar.screenDisplay.
		String resolution = disp.getWidth() + "_" + disp.getHeight();

		GlobalVar.screenDisplay.x = disp.getWidth();
		GlobalVar.screenDisplay.y = disp.getHeight();

		StringBuilder paramSb = new StringBuilder();
		// Seven fields are joined by '#' in a fixed order: the constant "1", "android" plus the
		// release, the model, KA, pro_ID, the resolution and the version.
		paramSb.append("1").append('#').append(platformName).append('#').append(deviceName).append('#').append(GlobalVar.getKA()).append('#')
				.append(GlobalVar.pro_ID).append('#').append(resolution).append('#').append(GlobalVar.version);

		String parmas = paramSb.toString();
		try {
			// URL encoding turns each '#' into %23 and each space into '+'; if UTF-8 were reported
			// unsupported, the unencoded string would be returned instead.
			parmas = URLEncoder.encode(parmas, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parmas;
	}

	/**
	 * 构造协议语句参数(使用@作为分隔符)
	 */
	public static String buildAtParams(Activity activity) {
		/**
		 * 操作系统名称 ; 操作系统版本 ; 设备硬件型号 ; KA账号 ; 图书属性 ; 屏幕参数宽_高; 软件版本
		 */

		String platformName = "android" + android.os.Build.VERSION.RELEASE;
		String deviceName = android.os.Build.MODEL;
		Display disp = activity.getWindowManager().getDefaultDisplay();
		String resolution = disp.getWidth() + "_" + disp.getHeight();

		GlobalVar.screenDisplay.x = disp.getWidth();
		GlobalVar.screenDisplay.y = disp.getHeight();

		StringBuilder paramSb = new StringBuilder();
		// Same seven fields in the same order as buildHashParams, but joined by '@', which the
		// encoding below turns into %40.
		paramSb.append("1").append('@').append(platformName).append('@').append(deviceName).append('@').append(GlobalVar.getKA()).append('@')
				.append(GlobalVar.pro_ID).append('@').append(resolution).append('@').append(GlobalVar.version);

		String parmas = paramSb.toString();
		try {
			parmas = URLEncoder.encode(parmas, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parmas;
	}

	/**
	 * 构造签名信息
	 */
	public static String buildSignature() {
		StringBuffer buff = new StringBuffer();
		String platformName = "android" + android.os.Build.VERSION.RELEASE;
		// Values are concatenated with no separators in the order GGNum, KA, version, platform,
		// channel; the signer receives exactly this string, so reordering changes the signature.
		buff.append(GlobalVar.getGGNum());
		buff.append(GlobalVar.getKA());
		buff.append(GlobalVar.version);
		buff.append(platformName);
		buff.append(GlobalVar.channel);
		Logger.log("OneCentBuy" + buff.toString());
		return SignUtil.getInstance().sign(buff.toString());
	}

	/**
	 * 字节数据写入到文件
	 * 
	 * @param buffer
	 *            写入的字节数据
	 * @param folder
	 *            保存的文件夹
	 * @param fileName
	 *            保存的文件名
	 */
	public static void writeBytesToFile(byte[] buffer, String folder, String fileName) {
		FileOutputStream fos = null;
		try {
			File dir = new File(folder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The stream opens fileName as given, so it must carry its full path; folder is only
			// used to create missing directories first. An existing file is overwritten.
			fos = new FileOutputStream(fileName);
			fos.write(buffer, 0, buffer.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取指定路径下文件字节数据
	 * 
	 * @param fileName
	 *            指定路径文件
	 * @return 返回读取的数据内容
	 */
	public static byte[] readFileBytes(String fileName) {
		FileInputStream fis = null;
		File file = new File(fileName);

		if (!file.exists()) {
			return null;
		}

		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call; a missing
			// file, a zero length or any I/O error gives null.
			int fileLength = fis.available();
			if (fileLength == 0) {
				return null;
			}
			byte[] buffer = new byte[fileLength];
			fis.read(buffer);
			return buffer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		file.delete();
	}

	/**
	 * 设置屏幕关闭时间,异常通过try...catch进行捕获
	 * 
	 * @param activity
	 *            主Activity。
	 * @param nTimeOut
	 *            设定的时间(ms)
	 */
	public static void setScreenOffTimeout(Activity activity, int nTimeOut) {
		try {
			// This writes the system-wide timeout in milliseconds. Any failure, such as a
			// SecurityException when the app may not write system settings, is printed and
			// ignored.
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, nTimeOut);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean setOrientation(Activity activity, int orientation) {
		// Only 0 (portrait) and 1 (landscape) are accepted. The result is false for other values
		// or when the configuration already matches, e.g. asking for 1 while in landscape; it is
		// true once a change is requested.
		if (orientation != 0 && orientation != 1)
			return false;
		Configuration config = activity.getResources().getConfiguration();
		if ((orientation == 0 && config.orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == 1 && config.orientation == Configuration.ORIENTATION_LANDSCAPE))
			return false;
		if (orientation == 0)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation == 1)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return true;
	}

	/**
	 * 根据是否显示系统状态栏的配置来决定此次设置是否需要使用全屏模式
	 */
	public static void setFullScreen(Activity activity, boolean full) {
		// When the status bar is configured to show, the fullscreen flag is cleared whatever full
		// says; otherwise full sets or clears it.
		if (GlobalVar.isShowStatus) {
			WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attrs);
		} else {
			if (full) {
				WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(attrs);
			} else {
				WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().setAttributes(attrs);
			}
		}
	}

	/**
	 * 判断外部存储器是否可读
	 */
	public static boolean isExternalStorageReadable() {
		try {
			File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Readable means the external storage directory exists and can be read; any exception
			// gives false.
			return sdcard.exists() && sdcard.canRead();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String readAssetText(Context context, String assetFileName) {
		InputStream is;
		try {
			is = context.getAssets().open(assetFileName);
		}
		catch (Exception ex) {
			// An asset that cannot be opened yields null. Otherwise the stream is closed after
			// reading, whether or not readStreamText succeeds.
			return null;
		}

		try {
			return readStreamText(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String readStreamText(InputStream is) {
		try {
			// Reads as many bytes as available() reports in one read and decodes them as UTF-8;
			// zero available bytes or any exception gives null.
			int len = is.available();
			if (len == 0)
				return null;

			byte[] data = new byte[len];
			is.read(data);

			return new String(data, "UTF-8");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}	
	}
	
	/**
	 * 根据配置中的休眠时间设置屏幕关闭时间
	 */
	public static void applyScreenTimeoutSetting(Activity activity)
	{
		// pageStyle 0, 1 and 2 give 60000, 180000 and 300000 ms (one, three and five minutes), and
		// 3 gives Integer.MAX_VALUE; any other value leaves the setting unchanged.
		switch (ReaderConfig.pageStyle) {
		case 0:
			setScreenOffTimeout(activity, 1000 * 60);
			break;
		case 1:
			setScreenOffTimeout(activity, 1000 * 60 * 3);
			break;
		case 2:
			setScreenOffTimeout(activity, 1000 * 60 * 5);
			break;
		case 3:
			setScreenOffTimeout(activity, Integer.MAX_VALUE);
		}
	}

	
	/**
	 * 设置屏幕亮度
	 * @param brightness
	 *            屏幕亮度值 
	 */
	public static void setScreenBrightness(Activity activity, float brightness) {
		if(activity==null){
			return;
		}
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// -1 is passed through, which Android treats as no override, so the system brightness
		// applies. Any other value is a percentage, e.g. 50 becomes 0.5.
		if(brightness==-1){
			lp.screenBrightness = brightness;
		} else {
			// 将百分比换算为亮度值
			lp.screenBrightness = brightness / 100;
		}
		window.setAttributes(lp);
	}
}

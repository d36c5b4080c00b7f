/*
 * Central singleton for the reader's page geometry and text metrics. init(Context) reads the
 * display size and density, and uses the real screen height when a navigation bar is detected.
 * From those it derives the header, footer, offsets, usable height, content width and title
 * length. Font and line-spacing setters take unscaled sizes, convert them with the scaled density
 * and recompute dependent values such as line height and text padding. The instance also caches
 * the paint, typefaces, current theme and an advert bitmap. All sizes are zero until init has run.
 */
package com.jb.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.obvino.GlobalVar;
import com.jb.book.config.ReaderConfig;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.reader.view.ThemeManager;

import java.lang.reflect.Method;

/**
 * DISPLAY_SIZE工具类
 */
public class MeasureTool {

	/**
	 * Created lazily by getInstance() without synchronization.
	 */
	private static MeasureTool instance;

	/**
	 * Pixels per unit for text, taken from DisplayMetrics in init. It is zero before then, which
	 * makes every dpToPx call return 0.5.
	 */
	private float scaledDensity = 0;

	/** 屏幕高度 */
	private int screenHeight = 0;
	/** 屏幕宽度 */
	private int screenWidth = 0;

	/** 可用显示空间高度 */
	private float usableHeight = 0;

	/** 内容宽度 */
	private float contentWidth = 0;

	private float headerHeight = 0;

	private float footerHeight = 0;
	
	private float topOffset=0;
	
	private float bottomOffset=0;
	
	/** 阅读器字体 */
	private float fontSize = 18;
	/**
	 * Pixel line height; setFontSize sets it to 1.35 times the font size.
	 */
	private float lineHeight = 18;
	/** 基准字体 */
	private float baseFontSize = 18;
	/** 行距 */
	private float lineSpacingDp = 17;
	
	/**
	 * Pixel value of lineSpacingDp: at scaledDensity 2, the 11.3 set in init gives 11.3*2+0.5 =
	 * 23.1.
	 */
	private float lineSpacing=17;

	/**
	 * Number of characters truncateTitle keeps. init scales it with screen width, so 1080 px gives
	 * 1080/480*15 = 33.75, truncated to 33.
	 */
	private int maxTitleLength = 15;

	/** 扩展的区域 */
	private float pageHorizontalSpacing = 0;
	
	private float textPadding=0;
	
	/**
	 * Last result of computeSpacing.
	 */
	private float adjustedSize = 0;
	
	private float doubleFontSize=0;

	private Paint paint = null;

	private ReaderTheme pageLoader = null;

	private boolean enabled=true;
	
	private Typeface normalTypeface=Typeface.DEFAULT;
	private Typeface boldTypeface=Typeface.DEFAULT;
	
	/**
	 * X position computed in init from ReaderConfig.topOffset; negative config values count back
	 * from the right edge.
	 */
	private int rightOffset=-38;
	
	public Bitmap adBitmap=null;
	
	/**
	 * Pixel gap below the advert. It is folded into bottomOffset and usableHeight only when init
	 * runs, so it must be set before init to affect them.
	 */
	private float adBottomSpace=0f;
	
	private MeasureTool() {
	}
	
	private boolean showAd=true;
	
	public static MeasureTool getInstance() {
		if (instance == null) {
			instance = new MeasureTool();
		}
		return instance;
	}

	/**
	 * Order matters here. Screen size and scaledDensity are read first, and initPaint() must run
	 * before setBaseFontSize, which calls paint.setTextSize.
	 */
	@SuppressWarnings("deprecation")
	public void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int height2 = getRealHeight(context);
		int width = metrics.widthPixels;
		int height3= metrics.heightPixels;
		scaledDensity = metrics.scaledDensity;
		
		initPaint();

		Log.e("MeasureTool", "height:"+screenHeight+",height2:"+height2+",height3:"+height3);
		
		boolean test=hasNoMenuKey(context);
		boolean test1=hasNavigationBar(context);
		Log.e("MeasureTool", "test:"+test+",test1:"+test1);
		
		// When a navigation bar is detected, the full physical height from getRealHeight replaces
		// the window height. That value is 0 if the reflective lookup failed.
		if(test1)
			screenHeight=height2;
		// 阅读器字体
		setBaseFontSize(15.0f);
		
		// 阅读器行距
		setLineSpacingDp(11.3f);

		// With scaledDensity 2, the header is 30.5*2+0.5 = 61.5 px and the footer is 5.5*2+0.5 =
		// 11.5 px.
		headerHeight = dpToPx(30.5f);

		footerHeight = dpToPx(5.5f);

		maxTitleLength = (int) ((float) screenWidth / 480.0f * 15.0f);

		topOffset = dpToPx(12f);

		bottomOffset = dpToPx(9.3f)+adBottomSpace;
		

		// Example: a 1920 px screen with the heights above and no advert space leaves 1920 - (61.5
		// + 11.5 + 0) = 1847 px.
		usableHeight = screenHeight - (headerHeight + footerHeight+adBottomSpace);
		
		contentWidth = screenWidth - pageHorizontalSpacing * 2;

		// Example: width 1080, topOffset -20 and canvasScale 1.5 give 1080 + (-30) = 1050; a
		// topOffset of 20 would give 30.
		if(ReaderConfig.topOffset>=0){
			setRightOffset((int)(ReaderConfig.topOffset*GlobalVar.canvasScale));
		}else{
			setRightOffset((int)(screenWidth+ReaderConfig.topOffset*GlobalVar.canvasScale));
		}
		
		Log.e("MeasureTool", "adBottomSpace:"+adBottomSpace);
		
		// Fetches the advert bitmap only while it is null. A failure is printed and leaves it
		// null, so a later init tries again.
		try {
			if(adBitmap==null){
				ReaderControl control=ReaderControl.getInstance();
				adBitmap = control.listener.getPageBitmap(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过判断设备是否有返回键、菜单键(不是虚拟键,是手机硬件)来确定是否有navigation bar
	 */
	public static boolean hasNavigationBar(Context context){
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		// The system property overrides the framework resource: "1" forces no bar, "0" forces a
		// bar, and any other value, including null, keeps the resource value. Without the
		// resource, a bar is assumed whenever there is no permanent menu key.
		if (id != 0) {
			boolean hasNav = rs.getBoolean(id);
			// check override flag
			String sNavBarOverride = readSystemProperty();
			if ("1".equals(sNavBarOverride)) {
				hasNav = false;
			} else if ("0".equals(sNavBarOverride)) {
				hasNav = true;
			}
			return hasNav;
		} else { // fallback
		    return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
	}
	/**
	 * Reads qemu.hw.mainkeys through the hidden SystemProperties.get by reflection, and only on
	 * KitKat or later. Older releases and any reflective failure yield null.
	 */
	private static String readSystemProperty() {
		String property = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class c = Class.forName("android.os.SystemProperties");
				Method m = c.getDeclaredMethod("get", String.class);
				m.setAccessible(true);
				property = (String) m.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
				property = null;
			}
		}
		return property;
	}
	
	
	/**
	 * True only when the device has neither a permanent menu key nor a back key; init only logs
	 * the result.
	 */
	@SuppressLint("NewApi") 
	public static boolean hasNoMenuKey(Context context){
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if(!hasMenuKey && !hasBackKey){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 获取手机真实的屏幕高度
	 */
	private int getRealHeight(Context context) {
		// Calls Display.getRealMetrics reflectively to get the full height, including system bars.
		// dpi holds that height in pixels, or 0 if the call fails.
		int dpi = 0;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Class<?> c;
		try {
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	/**
	 * 获取广告条底部到页面底部的距离
	 */
	public float getAdBottomSpace() {
		return adBottomSpace;
	}

	/**
	 * 设置广告条底部到页面底部的距离
	 */
	public void setAdBottomSpace(float adBottomSpace) {
		// Stores pixels, converted with the current scaledDensity.
		this.adBottomSpace = dpToPx(adBottomSpace);
	}

	/**
	 * Adds 0.5 but returns a float, so nothing is rounded away: 10 at density 2.5 gives 25.5.
	 */
	public float dpToPx(float value) {
		return value * scaledDensity + 0.5f;
	}

	private void initPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
	}

	public float getUsableHeight() {
		return usableHeight;
	}

	public float getContentWidth() {
		return contentWidth;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * 文字行高
	 */
	public float getLineHeight() {
		return lineHeight;
	}

	/** 设置正文字体，文字行高，边界 */
	private void setFontSize(float startFontSize) {
		// Everything is derived from the pixel size. At 30.5 px, doubleFontSize is 61, textPadding
		// is 30.5/2.4 ≈ 12.7, adjustedSize is 30.5*1.48 = 45.14 and lineHeight is 41.175. The side
		// spacing of dpToPx(20) then narrows contentWidth by twice that amount. The paint must
		// already exist.
		fontSize = startFontSize;
		paint.setTextSize(startFontSize);
		doubleFontSize=startFontSize*2;
		textPadding=toTextSize(startFontSize);
		computeSpacing(startFontSize, -1f);
		lineHeight = startFontSize * 1.35f;
		setPageHorizontalSpacing(dpToPx(20));
	}
	public void setBaseFontSize(float size) {
		baseFontSize = size;
		// Converts the way dpToPx does, so 15 at scaledDensity 2 becomes 30.5 px.
		setFontSize((baseFontSize * scaledDensity + 0.5f));
	}

	public float getScaledDensity() {
		return scaledDensity;
	}
	/** 获取文字边界 */
	public float getPageHorizontalSpacing() {
		return pageHorizontalSpacing;
	}
	
	public void setPageHorizontalSpacing(float pageHorizontalSpacing) {
		this.pageHorizontalSpacing = pageHorizontalSpacing;
		// Keeps contentWidth in step: 1080 px with 40.5 px spacing leaves 999 px.
		this.contentWidth = this.screenWidth - pageHorizontalSpacing * 2;
	}

	/**
	 * 屏幕高度
	 */
	public int getScreenHeight() {
		return screenHeight;
	}
	/**
	 * 屏幕宽度
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	public Paint getPaint() {
		return paint;
	}

	public float getHeaderHeight() {
		return headerHeight;
	}

	public float getHeaderBottom(){
		// Header height plus the text padding derived from the font size.
		return headerHeight + textPadding;
	}
	
	public float getFooterHeight() {
		return footerHeight;
	}

	public float getTextPadding() {
		return textPadding;
	}

	public float computeSpacing(float startFontSize, float deltaFontSize) {
		// A negative delta selects the default ratio 1.48; otherwise the delta itself is the
		// multiplier. The product is also stored in adjustedSize.
		float ratio = deltaFontSize >= 0 ? deltaFontSize:1.48f;
		adjustedSize = startFontSize * ratio;
		return adjustedSize;
	}

	@Override
	public String toString() {
		return "MeasureTool [screenHeight=" + screenHeight + ", screenWidth="
				+ screenWidth + ", fontSize=" + fontSize + ", pageHorizontalSpacing=" + pageHorizontalSpacing
				+ "]";
	}
	public ReaderTheme getPageLoader() {		
		// Falls back to the current ThemeManager theme on first use and keeps it until
		// setPageLoader replaces it. Setting null makes the next call fetch it again.
		if(pageLoader==null){
			pageLoader=ThemeManager.getCurrentTheme();
		}
		return pageLoader;
	}

	public void setPageLoader(ReaderTheme pageLoader) {
		this.pageLoader = pageLoader;
	}
	/**
	 * Constant, independent of the line-spacing fields.
	 */
	public float getLineSpacingRatio(){
		return 1.6f; 
	}

	/** 设置行距 */
	public void setLineSpacingDp(float size) {
		lineSpacingDp = size;
		// Same conversion as the base font size: 11.3 at density 2 gives 23.1 px.
		setLineSpacing(lineSpacingDp * scaledDensity + 0.5f);
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	private void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Typeface getNormalTypeface() {
		return normalTypeface;
	}

	public void setNormalTypeface(Typeface normalTypeface) {
		this.normalTypeface = normalTypeface;
	}

	public Typeface getBoldTypeface() {
		return boldTypeface;
	}

	public void setBoldTypeface(Typeface boldTypeface) {
		this.boldTypeface = boldTypeface;
	}

	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}

	public int getRightOffset() {
		return rightOffset;
	}

	public Bitmap getAdBitmap(){
		return adBitmap;
	}

	public float getTopOffset() {
		return topOffset;
	}

    /**
     * 如果字符超过最大长度则截取
     */
    public String truncateTitle(final String title) {
        // Null and short titles pass through unchanged. With a limit of 15, a 20-character title
        // becomes its first 15 characters plus "...", 18 in all.
        if (title != null && title.length() > maxTitleLength) {
            return title.substring(0, maxTitleLength) + "...";
        }
        return title;
    }

    public float toTextSize(float fontSize){
    	// Fixed divisor used for textPadding: 24 px gives 10.
    	return fontSize/2.4f;
    }
}

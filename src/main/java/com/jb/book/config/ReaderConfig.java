/*
 * Holds the reader's layout, text, color, feature and storage settings as mutable static fields
 * that any code can read or overwrite. Fields whose initializers use other fields are computed
 * once, at class initialization, in declaration order. Later changes to a source field, such as a
 * padding, do not update a value already derived from it.
 */
package com.jb.book.config;

import java.io.File;

/**
 * 阅读器配置类
 * 管理阅读器相关的配置参数和显示设置
 */
public class ReaderConfig {
    
    public static float headerTextSize = 46.0f;
    
    // 布局尺寸
    public static int headerHeight = 60;
    public static int footerHeight = 49;
    public static int leftPadding = 28;
    public static int rightPadding = 28;
    
    // 屏幕尺寸
    public static int screenWidth;
    public static int screenHeight;
    
    // 内容区域尺寸（基于 320x480）
    public static int contentWidth = 320 - leftPadding - rightPadding;
    /**
     * Like contentWidth just above (320 - 28 - 28 = 264), this value is fixed at class
     * initialization: 480 - 60 - 49 = 371. Reassigning headerHeight or footerHeight later leaves
     * both content sizes unchanged.
     */
    public static int contentHeight = 480 - headerHeight - footerHeight;
    public static int contentOffsetX = 0;
    public static int contentOffsetY = 0;
    
    // 显示设置
    public static float density = 1.0f;
    public static int pageCount = 1;
    public static float lineSpacingRatio = 0.4074074f;
    public static float paragraphScaleRatio = 1.1481482f;
    
    // 文字设置
    public static int textSizePx = 18;
    public static int lineSpacingPx = 12;
    public static int paragraphSpacingPx = 12;
    public static int marginBottomPx = -14;
    public static int topOffset = -38;
    
    // 图标尺寸
    public static int iconSmall = (int) (density * 17.0f);
    /**
     * Both icon sizes are scaled from density when the class is initialized. This works only
     * because density is declared earlier, so it already holds 1.0 and the sizes come out as 17
     * and 18. Changing density afterwards does not rescale either icon.
     */
    public static int iconLarge = (int) (density * 18.0f);
    
    public static boolean enableAutoScroll = true;
    public static int scrollStep = 1;
    public static int parameterValue = 0;
    public static int landscapeLeftPadding = 28;
    public static int landscapeRightPadding = 28;
    public static int titleHeight = 33;
    public static int titleTextSize = 17;
    public static int batteryStroke = 2;
    public static int marginOffset = -14;
    public static int batteryPercent = 100;
    public static float textSizeDp = 18.0f;
    
    // 功能开关
    public static int pageStyle = 0; // the screen-off time (AppUtils.applyScreenTimeoutSetting), stored as "Light"
    public static int turnMode = 1;
    public static int animationMode = 1;
    public static int debugMode = 0;
    
    public static int alphaValue = 128;
    public static int backgroundAlpha = 128;
    public static boolean keepScreenOn = false;
    public static final String defaultName = null;
    
    // 应用版本
    public static String versionName = "1.00";
    
    // 颜色设置
    public static int colorGray = -7283731;
    public static int colorRed = -5252262;
    public static int colorBlue = -797428;
    public static int colorGreen = -8471049;
    public static int colorTeal = -13394764;
    
    public static int sdcardState = 1;
    public static boolean enableUnderline = false;
    public static String channelId = "218";
    public static String clientId = "";
    public static String clientName = "";
    public static String clientParams = "";
    /**
     * Built from File.separator, so on Android this is "/sdcard". It is a fixed string and is not
     * looked up through Environment the way StoragePaths does.
     */
    public static String sdcardPath = File.separator + "sdcard";
    public static int fontIndex = 1;
}

/*
 * Holds one theme's fonts, colors, margins and background, and renders the background resource
 * into cached bitmaps. There is one bitmap for landscape or square sizes (height <= width) and one
 * for portrait sizes. applyBackground must load the resource before getBackgroundBitmap can return
 * anything. getBackgroundDrawable falls back to a solid-color drawable. getTextColor resolves
 * indexes through two string-keyed maps, and recycleBitmaps drops the cached bitmaps so the next
 * request allocates and draws them again.
 */
package com.jb.book.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.HashMap;

import jb.activity.mbook.utils.log.Logger;

/**
 * 阅读器主题类
 * 管理阅读器的外观配置，包括背景、颜色、字体、边距等
 */
public class ReaderTheme {
    
    // 主题ID
    public int themeId;
    
    // 字体设置
    public String fontPath = null;
    public boolean shadowEnabled = false;
    public String fontName = "";
    public String fontStyle = "";
    
    // 背景设置
    public String imagePath = null;
    public int backgroundResId = 0;
    private BitmapDrawable backgroundDrawable = null;
    private ColorDrawable backgroundColorDrawable = null;
    public int tileMode = 0;
    
    // 颜色设置
    public int defaultTextColor = -11647420;
    public int backgroundColor = -3549222;
    public int titleColor = -11647420;
    public int headerColor = -11647420;
    public int footerColor = -11647420;
    public int linkColor = -11647420;
    public int highlightColor = -11647420;
    public int noteColor = -11647420;
    public int shadowColor = -925770272;
    public int dividerColor = -1776016345;
    
    public int styleMode;
    public int paddingStyle = 0;
    
    // 扩展颜色
    public int selectionColor = titleColor;
    public int markColor = footerColor;
    public int textSelectColor = defaultTextColor;
    public int searchColor = defaultTextColor;
    public int bookmarkColor = titleColor;
    
    // 边距设置
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int lineSpacing = 0;
    public int paragraphSpacing = 0;
    
    // 颜色映射
    public HashMap<String, Integer> charColorMap = new HashMap<>();
    public HashMap<String, Integer> wordColorMap = new HashMap<>();
    
    // 其他颜色
    public int progressColor = -4405306;
    public int batteryColor = -16768983;
    public int clockColor = -12492681;
    
    // 页码样式
    public int pageNumberStyle = 0;
    public int pageNumberVisible = 0;
    
    // 位图缓存
    private Bitmap primaryBitmap = null;
    private Bitmap secondaryBitmap = null;
    private Canvas primaryCanvas = null;
    private Canvas secondaryCanvas = null;
    private Paint paint = null;
    
    /**
     * 构造方法
     * @param themeId 主题ID
     */
    public ReaderTheme(int themeId) {
        this.themeId = themeId;
    }
    
    /**
     * 应用背景
     * @param context 上下文
     */
    public void applyBackground(Context context) {
        Resources resources = context.getResources();
        
        // The resource is loaded at most once. Loading is also skipped once getBackgroundDrawable
        // has cached a color drawable, so applyBackground must run before that call for the image
        // to be used.
        if (backgroundDrawable == null && backgroundColorDrawable == null && backgroundResId != 0) {
            // The resource must be a BitmapDrawable, or this cast throws a ClassCastException.
            backgroundDrawable = (BitmapDrawable) resources.getDrawable(backgroundResId);
            
            // A tileMode of 1 stretches the image to fill its bounds. A value of 0, or any other
            // value, tiles it in both directions.
            if (tileMode == 0) {
                backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else if (tileMode == 1) {
                backgroundDrawable.setGravity(Gravity.FILL);
            } else {
                backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
    
    /**
     * 设置字符颜色映射
     * @param colorMap 颜色映射表
     */
    public void setCharColors(HashMap<String, Integer> colorMap) {
        charColorMap = colorMap;
    }
    
    /**
     * 设置单词颜色映射
     * @param colorMap 颜色映射表
     */
    public void setWordColors(HashMap<String, Integer> colorMap) {
        wordColorMap = colorMap;
    }
    
    /**
     * 获取背景Drawable
     * @return Drawable对象
     */
    public Drawable getBackgroundDrawable() {
        // The loaded image drawable takes precedence, then the cached color drawable. The fallback
        // is built from backgroundColor only once, so later changes to backgroundColor are not
        // picked up.
        if (backgroundDrawable != null) {
            Logger.log("Theme>1>1");
            return backgroundDrawable;
        } else if (backgroundColorDrawable != null) {
            Logger.log("Theme>>2");
            return backgroundColorDrawable;
        } else {
            Logger.log("Theme>>3");
            backgroundColorDrawable = new ColorDrawable(backgroundColor);
            return backgroundColorDrawable = new ColorDrawable(backgroundColor);
        }
    }
    
    /**
     * 获取背景颜色
     * @return 颜色值
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * 在Canvas上绘制Drawable
     * @param drawable Drawable对象
     * @param canvas Canvas对象
     */
    private void drawOnCanvas(Drawable drawable, Canvas canvas) {
        if (canvas == null || drawable == null) {
            return;
        }
        
        // The drawable's bounds are set to the whole canvas, so the tiled or stretched image
        // covers the entire bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }
    
    /**
     * 获取文字颜色
     * @param index 索引
     * @return 颜色值
     */
    public int getTextColor(int index) {
        // Indexes 1 to 100 look up "c_<index>" in wordColorMap, and indexes above 100 look it up
        // in charColorMap. An index of -1 returns titleColor. Everything else falls back to
        // defaultTextColor: 0, other negative indexes, empty maps and missing keys. For example,
        // index 150 with "c_150" present returns that entry, while index 5 with "c_5" absent
        // returns the default.
        int color = defaultTextColor;
        
        if (index > 0 && index < 101 && wordColorMap != null && !wordColorMap.isEmpty() && 
            wordColorMap.containsKey("c_" + index)) {
            color = wordColorMap.get("c_" + index);
        } else if (index > 100 && charColorMap != null && !charColorMap.isEmpty() && 
                   charColorMap.containsKey("c_" + index)) {
            color = charColorMap.get("c_" + index);
        } else if (index == -1) {
            color = titleColor;
        }
        
        return color;
    }
    
    /**
     * 创建背景图片
     * @param width 宽度
     * @param height 高度
     * @return Bitmap对象
     */
    public Bitmap getBackgroundBitmap(int width, int height) {
        // A size below 100 in either dimension produces no bitmap.
        if (height < 100 || width < 100) {
            return null;
        }
        
        if (backgroundDrawable == null) {
            return null;
        }
        
        // A cached bitmap counts as ready only if its pixel at (100,100) is nonzero. Pure black in
        // RGB_565, or an area left undrawn, reads as not ready and forces a redraw. Portrait
        // requests (width < height) use the secondary bitmap and all others use the primary one.
        if (width < height && secondaryBitmap != null && 
            secondaryBitmap.getPixel(100, 100) != 0) {
            return secondaryBitmap;
        }
        
        if (height <= width && primaryBitmap != null && 
            primaryBitmap.getPixel(100, 100) != 0) {
            return primaryBitmap;
        }
        
        // Allocates the missing bitmap if needed and paints it, then repeats the same checks. The
        // result is null if allocation failed or the sample pixel is still zero.
        drawBackgroundBitmap(backgroundDrawable, width, height);
        
        if (width < height && secondaryBitmap != null && 
            secondaryBitmap.getPixel(100, 100) != 0) {
            return secondaryBitmap;
        } else if (height <= width && primaryBitmap != null && 
                   primaryBitmap.getPixel(100, 100) != 0) {
            return primaryBitmap;
        } else {
            return null;
        }
    }
    
    /**
     * 绘制背景位图
     * @param drawable Drawable对象
     * @param width 宽度
     * @param height 高度
     */
    private void drawBackgroundBitmap(BitmapDrawable drawable, int width, int height) {
        prepareCanvases(width, height);
        
        // The split matches getBackgroundBitmap: width >= height goes to the primary canvas, which
        // is the same as height <= width.
        if (width >= height) {
            drawOnCanvas(drawable, primaryCanvas);
        } else {
            drawOnCanvas(drawable, secondaryCanvas);
        }
    }
    
    /**
     * 准备Canvas
     * @param width 宽度
     * @param height 高度
     */
    private void prepareCanvases(int width, int height) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        
        // A bitmap is allocated only when its slot is empty. If allocation fails, the matching
        // canvas stays null and drawOnCanvas does nothing.
        if (width < height && secondaryBitmap == null) {
            secondaryBitmap = createBitmap(width, height);
            if (secondaryBitmap != null) {
                secondaryCanvas = new Canvas(secondaryBitmap);
            }
        } else if (primaryBitmap == null) {
            primaryBitmap = createBitmap(width, height);
            if (primaryBitmap != null) {
                primaryCanvas = new Canvas(primaryBitmap);
            }
        }
    }
    
    /**
     * 创建Bitmap，内存不足时回收后重试一次
     * @param width 宽度
     * @param height 高度
     * @return Bitmap对象
     */
    private Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = null;
        
        try {
            // RGB_565 stores two bytes per pixel with no alpha, so 480x800 takes 768,000 bytes.
            // Any Throwable, such as an OutOfMemoryError, triggers a GC and a single retry. A
            // second failure returns null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Throwable throwable) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (Throwable throwable2) {
                System.gc();
            }
        }
        
        return bitmap;
    }
    
    /**
     * 回收Bitmap
     */
    public void recycleBitmaps() {
        // After recycling, bitmaps handed out earlier can no longer be drawn. Nulling the fields
        // makes the next getBackgroundBitmap call allocate and paint fresh ones.
        if (secondaryBitmap != null) {
            secondaryBitmap.recycle();
        }
        if (primaryBitmap != null) {
            primaryBitmap.recycle();
        }
        primaryCanvas = null;
        secondaryCanvas = null;
        secondaryBitmap = null;
        primaryBitmap = null;
    }
}

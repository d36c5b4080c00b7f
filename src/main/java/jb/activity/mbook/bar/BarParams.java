/*
 * Holds the status-bar, navigation-bar and keyboard settings as public fields that callers read
 * and write directly, with defaults set by field initializers. clone() and copy() produce a
 * shallow copy through Object.clone. As a result, the owner, both views and viewColorMap are
 * shared between a copy and its source.
 */
package jb.activity.mbook.bar;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：状态栏的参数</p>
 */
public class BarParams implements Cloneable{

    /**
     * 状态栏的调用者
     */
    public BarOwner owner;

    /**
     * 顶部状态栏View
     */
    public View statusView;

    /**
     * 底部导航栏View
     */
    public View navigationView;

    /**
     * 状态栏字体和图标颜色
     */
    @ColorInt
    public int contentColor;

    /**
     * Bar的颜色，default color = Color.TRANSPARENT
     */
    @ColorInt
    public int barColor = Color.TRANSPARENT;

    /**
     * 状态栏背景色，default color = BLACK
     */
    @ColorInt
    public int statusBarColor = Color.BLACK;

    /**
     * 状态栏透明度，default statusBarAlpha = 0
     */
    @FloatRange(from = 0f, to = 1f)
    public float statusBarAlpha = 0f;

    /**
     * This field is package-private rather than public, so only code in the bar package can reach
     * it.
     */
    @FloatRange(from = 0f, to = 1f)
    float alphaCache = 0f;

    /**
     * 是否全屏显示，导航栏也隐藏, default fullScreen = false;
     */
    public boolean fullScreen = false;

    /**
     * 全屏状态标识，初始值同fullScreen
     * true--》隐藏，false-->显示
     */
    public boolean fullScreenFlag = fullScreen;

    /**
     * 动态修改Bar显示隐藏的标识
     */
    public BarFlag barFlag = BarFlag.FLAG_SHOW_BAR;

    /**
     * 状态栏字体是否深色，default darkFont = false
     */
    public boolean darkFont = false;

    /**
     * 布局是否侵入状态栏或者导航栏 default fitsSystemWindows = true;
     */
    public boolean fitsSystemWindows = true;

    /**
     * 导航栏的颜色，default navigationBarColor = Color.BLACK;
     */
    @ColorInt
    public int navigationBarColor = Color.BLACK;

    /**
     * 导航栏颜色透明的变化色，default navigationBarFadeColor = Color.BLACK;
     */
    @ColorInt
    public int navigationBarFadeColor = Color.BLACK;

    /**
     * 各View对应的颜色
     */
    public Map<View, Map<Integer, Integer>> viewColorMap = new HashMap<>();

    /**
     * 导航栏透明度，default navigationBarAlpha = 0
     */
    @FloatRange(from = 0f, to = 1f)
    public float navigationBarAlpha = 0f;

    /**
     * 导航栏开关，default navigationBarEnabled = false;
     */
    public boolean navigationBarEnabled = false;

    /**
     * 整个Bar的蒙版颜色，default tintColor = Color.TRANSPARENT
     */
    @ColorInt
    public int tintColor = Color.TRANSPARENT;

    /**
     * 颜色透明的变化色，default tintFadeColor = Color.BLACK
     */
    @ColorInt
    public int tintFadeColor = Color.BLACK;

    /**
     * 整个Bar的变化透明度，default tintAlpha = 0
     */
    @FloatRange(from = 0f, to = 1f)
    public float tintAlpha = 0f;

    /**
     * 默认的statusBarColor，即最初始的状态栏颜色
     */
    public int defaultStatusBarColor = statusBarColor;

    /**
     * 状态栏是否深色模式
     */
    public boolean darkStatusBar = false;

    /**
     * 导航栏是否深色模式
     */
    public boolean darkNavigationBar = false;

    /**
     * 是否全屏显示UI
     */
    public boolean fullScreenNavigation = false;


    /**
     * 标题高度，default titleHeight = 18
     */
    public int titleHeight = 18;

    /**
     * 是否根据软键盘调整布局
     */
    public boolean fitsKeyboard = true;

    /**
     * 软键盘的监听是否设置
     */
    public boolean keyboardEnabled = true;

    /**
     * 传统的全屏实现方式，已废弃
     */
    @Deprecated
    public boolean legacyFlag = false;

    /**
     * 隐藏键盘
     */
    public boolean hideKeyboard = false;

    /**
     * Delegates to copy(). Because the class implements Cloneable, super.clone succeeds and this
     * method does not actually throw.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected BarParams copy() {
        // If super.clone did throw, the stack trace is printed and null is returned rather than an
        // exception.
        BarParams barParams = null;
        try {
            // Object.clone copies field values: primitives become independent, but references
            // still point at the same objects. For example, putting an entry into the copy's
            // viewColorMap also changes the original's map.
            barParams = (BarParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return barParams;
    }
}

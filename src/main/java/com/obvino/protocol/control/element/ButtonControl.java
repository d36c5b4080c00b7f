/*
 * Holds one button parsed from a JSON object: its text, alignment, font size, link, size specs and
 * one image. It also has public position and size fields that other code fills in. The constructor
 * reads every value once. Afterwards the public x, y, width and height fields drive hitTest, which
 * answers only for buttons with a non-empty href. The class is a composite with exactly one child,
 * its image, so code walking composites reaches the button's image through getImage.
 */
package com.obvino.protocol.control.element;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonControl implements ControlElement, CompositeControl {

    @Override
    public int getType() {
        return 10004;
    }

    /**
     * 获取文字列
     *
     * @return 文字列
     */
    @SuppressWarnings("unused")
    public String getText() {
        return text;
    }

    /**
     * 设置文字列
     *
     * @param string 文字列
     */
    public void setText(String string) {
        text = string;
    }

    // region ControlElement

    @Override
    public int getAlign() {
        return align;
    }

    // endregion

    /**
     * 获取image
     */
    @SuppressWarnings("WeakerAccess")
    public ImageControl getImageElement() {
        return image;
    }
    /**
     * 获取文字大小
     *
     * @return 文字大小
     */
    @SuppressWarnings("unused")
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 设置文字大小，值为0时设为1
     *
     * @param value 文字大小
     */
    public void setFontSize(int value) {
        // Only zero is replaced, by 1; negative values are kept as given. The constructor writes
        // fontSize straight from JSON, so a zero read there stays zero.
        if (value == 0) {
            fontSize = 1;
        } else {
            fontSize = value;
        }
    }

    /**
     * 获取Url
     *
     * @return URL文字列
     */
    @Override
    public String getHref() {
        return href;
    }

    /**
     * 获取固定长度
     *
     * @return 固定长度（含单位）
     */
    @SuppressWarnings("unused")
    public String getWidthSpec() {
        return widthSpec;
    }

    /**
     * 获取固定高度
     *
     * @return 固定高度（含单位）
     */
    @SuppressWarnings("unused")
    public String getHeightSpec() {
        return heightSpec;
    }

    /**
     * The index is ignored, so every index returns the same image. It stays null if the
     * constructor returned early on null JSON.
     */
    @Override
    public ImageControl getImage(int index) {
        return image;
    }

    /**
     * 字体大小
     */
    private int fontSize;

    /**
     * X座标
     */
    public int x;
    /**
     * Y座标
     */
    public int y;

    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;

    /**
     * 右边缘
     */
    public int xRight;
    /**
     * 下边缘
     */
    public int yBottom;

    /**
     * 文字X座标
     */
    public int textX;

    /**
     * 文字基线Y座标
     */
    public int textY;

    /**
     * 文字列
     */
    protected String text;

    /**
     * 加粗
     */
    protected int bold = 0;

    /**
     * 颜色
     */
    protected int color = 0xff000000;

    /**
     * 对齐方式
     */
    private int align;

    /**
     * href
     */
    private String href;

    /**
     * 长度
     */
    private String widthSpec;

    /**
     * 高度
     */
    private String heightSpec;

    /**
     * 图片对象
     */
    private ImageControl image;

    /**
     * 创建按钮
     *
     * @param buttonJson 按钮JSON
     */
    public ButtonControl(JSONObject buttonJson) throws JSONException {

        // With null JSON every field keeps its default: null text, href and image, and zero font
        // size and alignment.
        if (buttonJson == null) {
            return;
        }

        try {
            text = JsonHelper.getString("value", buttonJson);

            align = JsonHelper.getInt("align", buttonJson);

            image = JsonHelper.getBCImage(buttonJson);

            fontSize = JsonHelper.getInt("fontsize", buttonJson);

            href = JsonHelper.getString("href", buttonJson);

            widthSpec = JsonHelper.getString("width", buttonJson);

            heightSpec = JsonHelper.getString("height", buttonJson);
        } catch (JSONException e) {
            // Any JSONException from the reads above is replaced by one with a fixed message, so
            // the caller learns nothing about which key failed.
            throw new JSONException("!!!!!BCButton解释异常!!!!!");
        }
    }

    @Override
    public void setX(int xValue) {
        this.x = xValue;
    }

    @Override
    public int getX() {
        return this.x;
    }

    /***
     * 是否加粗
     * */
    public boolean isBold() {
        return this.bold == 1;
    }

    /**
     * 颜色
     */
    public long getColor() {
        // The int field is widened with sign extension, so the default 0xff000000 comes back as
        // -16777216.
        return color;
    }

    /**
     * 点命中判断
     *
     * @param x x坐标
     * @param y y坐标
     * @return 点命中：true 点未命中：false
     */
    @Override
    public boolean hitTest(int x, int y) {
        if (null == href || href.length() == 0) {
            return false;
        }
// 单行按钮
        boolean isHit = this.x < x && x < this.x + width &&
                this.y < y && y < this.y + height;

        // Bounds are strict on both axes. With x = 10 and width = 50, only x from 11 through 59
        // hits, so a point on the edge misses.
        return isHit;

    }

    /**
     * 获取控件个数
     *
     * @return 控件个数
     */
    @Override
    public int getCount() {
        // Always one, matching getImage, which returns the single image for any index.
        return 1;
    }
}

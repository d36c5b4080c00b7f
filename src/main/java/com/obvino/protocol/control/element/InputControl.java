/*
 * Holds one input field parsed from JSON: field name, data type, alignment, maximum length, row
 * and column counts, a default value with its type, and a font size. The public editText, x, y,
 * width and height fields are filled in by other code; the position and size start at -1 until
 * then. As an element it never reports a hit or a link.
 */
package com.obvino.protocol.control.element;

import android.widget.EditText;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入域
 */
public class InputControl implements BaseControl,ControlElement {
    @Override
    public int getType() {
        return 10006;
    }

    /**
     * 字段名
     */
    private String name;

    /**
     * 获取字段名
     *
     * @return 字段名
     */
    public String getName() {
        return name;
    }

    /**
     * 数据类型
     */
    @SuppressWarnings("unused")
    private int dataType;
    /**
     * 对齐方式
     */
    private int align;

    /**
     * 获取对齐方式
     *
     * @return 对齐方式
     */
    @Override
    public int getAlign() {
        return align;
    }

    /**
     * 最大文字数
     */
    private int length = 10;

    /**
     * 获取最大文字数
     *
     * @return 最大文字数
     */
    public int getLength() {
        return length;
    }

    /**
     * 多行输入的行数
     */
    private int row = 1;

    /**
     * 获取多行输入的行数
     *
     * @return 行数
     */
    public int getRow() {
        return row;
    }

    /**
     * 多行输入的宽度
     */
    private int column = length;

    /**
     * 获取多行输入的宽度
     *
     * @return 宽度
     */
    public int getColumn() {
        // Before JSON is read this is 10, copied from length's initializer, because field
        // initializers run in declaration order and length is declared first. The constructor then
        // overwrites it from "col".
        return column;
    }

    /**
     * 默认值
     */
    private String value;

    /**
     * 获取默认值
     *
     * @return 默认值
     */
    public String getValue() {
        return value;
    }

    /**
     * 默认值的类型
     */
    private int valueType = 1;

    /**
     * 获取默认值的类型
     *
     * @return value类型
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * 字体大小
     */
    private int fontSize = -1;

    /**
     * 获取字体大小
     *
     * @return 字体大小
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 设置字体大小
     *
     * @param value 字体大小
     */
    public void setFontSize(int value) {
		fontSize = value;
    }

    /**
     * 编辑输入框
     */
    public EditText editText;

    /**
     * X坐标
     */
    public int x = -1;
    /**
     * Y坐标
     */
    public int y = -1;

    /**
     * 宽度
     */
    public int width = -1;
    /**
     * 高度
     */
    public int height = -1;

    /**
     * 创建输入域
     *
     * @param inputJson 输入域JSON
     */
    public InputControl(JSONObject inputJson) throws JSONException {

        // On null JSON the defaults remain: length 10, row 1, column 10, valueType 1 and fontSize
        // -1, with null name and value.
        if (inputJson == null) {
            return;
        }
        try {
            name = JsonHelper.getString("name", inputJson);

            dataType = JsonHelper.getInt("datatype", inputJson);

            align = JsonHelper.getInt("align", inputJson);

            length = JsonHelper.getInt("length", inputJson);

            row = JsonHelper.getInt("row", inputJson);

            column = JsonHelper.getInt("col", inputJson);

            value = JsonHelper.getString("value", inputJson);

            valueType = JsonHelper.getInt("valuetype", inputJson);

            fontSize = JsonHelper.getInt("fontsize", inputJson);

        } catch (JSONException e) {
            // Any failed read discards the original exception in favour of this fixed message.
            throw new JSONException("!!!!!BCInputbox解释异常!!!!!");
        }

    }

    @Override
    public void setX(int value) {
        // Writes the public x field, the same one read by getX.
        this.x = value;
    }
    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Input fields never take part in hit testing, whatever the point.
        return false;
    }

    @Override
    public String getHref() {
        // No link is ever exposed, so href-based code gets null here.
        return null;
    }
}

/*
 * Describes one image element, parsed from JSON or built from an id, a source and a download flag.
 * JSON is read through readImageId, readSrc and readImageMid, each of which tries a preferred key
 * and then a fallback key. src and imageMid are then turned from null into an empty string.
 * resolveImagePath hands imageMid and src to ResourceUtil to get a path, and the public drawable,
 * position and size fields hold render state filled in by other code. It acts as a composite whose
 * one child is itself.
 */
package com.obvino.protocol.control.element;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片控件
 */
public class ImageControl implements ControlElement, CompositeControl {
	/**
	 * 获取控件类型
	 *
	 */
	@Override
	public int getType() {
		return 10003;
	}

	/**
	 * 根据mid和src获取图片路径
	 */
	public String resolveImagePath(Context context) {
		return ResourceUtil.getImagePath(context, imageMid, src);
	}


	/**
	 * X座标
	 */
	public int x;
	/**
	 * Y座标
	 */
	public int y;

	/**
	 * 图片宽度
	 */
	public int width;
	/**
	 * 图片高度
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
	 * 图片ID
	 */
	private String imageId;

	/**
	 * 获取image id
	 *
	 * @return 图片ID
	 */
	@SuppressWarnings("WeakerAccess")
	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId){
		this.imageId = imageId;
	}
	/**
	 * 获取固定宽度
	 *
	 * @return 固定宽度（含单位）
	 */
	@SuppressWarnings("unused")
	public String getWidthSpec(){
		return widthSpec;
	}

	/**
	 * 获取固定高度
	 *
	 * @return 固定高度（含单位）
	 */
	@SuppressWarnings("unused")
	public String getHeightSpec(){
		return heightSpec;
	}

	/**
	 * 获取src
	 *
	 * @return src
	 */
	@SuppressWarnings("unused")
	public String getSrc() {
		return src;
	}

	/**
	 * 设置src
	 *
	 * @param value src
	 */
	@SuppressWarnings("unused")
	public void setSrc(String value) {
		src = value;
	}

	/**
	 * image对象
	 */
	public Drawable drawable = null;

	/**
	 * 固定宽度
	 */
	private String widthSpec;

	/**
	 * 固定高度
	 */
	private String heightSpec;

	/**
	 * 图片URL
	 */
	private String src;

	/**
	 * 图片mid
	 */
	private String imageMid;

	/**
	 * 对齐方式
	 */
	private int align;

	/**
	 * HTML Href
	 */
	private String href;

	/**
	 * 长度
	 */
	private int length;

	/**
	 * 是否是下载图片
	 */
	private int isDown;

	/**
	 * Sets only the id, source and down flag. imageMid, alignment, href and size specs keep their
	 * defaults, so imageMid stays null here, unlike after JSON parsing.
	 */
	@SuppressWarnings("unused")
	public ImageControl(String imageId, String src, int down){
		setImageId(imageId);
		setSrc(src);
		setDown(down);
	}

	/**
	 * 创建图片
	 *
	 * @param imgJson 图片JSON
	 */
	public ImageControl(JSONObject imgJson) throws JSONException{

		try {
			readImageId(imgJson);

			widthSpec = JsonHelper.getString("width", imgJson);

			heightSpec = JsonHelper.getString("height", imgJson);

			readSrc(imgJson);

			readImageMid(imgJson);

			align = JsonHelper.getInt("align", imgJson);

			href = JsonHelper.getString("href", imgJson);

			length = JsonHelper.getInt("length", imgJson);

			isDown = JsonHelper.getInt("isdown", imgJson);

		} catch (JSONException e) {
			// The original exception's message is replaced by a fixed one.
			throw new JSONException("!!!!!BCImage解释异常!!!!!");
		}
	}

	@SuppressWarnings("unused")
	public void readImageId(JSONObject imgJson) throws JSONException{
		// isNull is true for a missing key as well as a JSON null. So "imgid" is used when
		// present, and "id" is tried otherwise; with neither, imageId is left as it was.
		if(!imgJson.isNull("imgid")){
			imageId = imgJson.getString("imgid");
		}else if(!imgJson.isNull("id")){
			imageId = imgJson.getString("id");
		}
	}

	@SuppressWarnings("unused")
	public void readSrc(JSONObject imgJson) throws JSONException{
		if(!imgJson.isNull("src")){
			src = JsonHelper.getString("src", imgJson);
		}else if(!imgJson.isNull("imgsrc")){
			src = JsonHelper.getString("imgsrc", imgJson);
		}

		if (src == null) {
			src = "";
		}
	}

	@SuppressWarnings("unused")
	public void readImageMid(JSONObject imgJson) throws JSONException{
		// The "imgsrc" key is also the fallback for src, so JSON with only "imgsrc" gives src and
		// imageMid the same value.
		if(!imgJson.isNull("imagemid")){
			imageMid = JsonHelper.getString("imagemid", imgJson);
		}else if(!imgJson.isNull("imgsrc")){
			imageMid = JsonHelper.getString("imgsrc", imgJson);
		}

		if (imageMid == null) {
			imageMid = "";
		}
	}

	@SuppressWarnings("WeakerAccess")
	public String getImageMid() {
		return imageMid;
	}

	/**
	 * 对齐方式
	 *
	 * @return 对齐方式
	 */
	@Override
	public int getAlign() {
		return align;
	}

	@Override
	public String getHref() {
		return href;
	}

	@SuppressWarnings("unused")
	public void setDown(int down) {
		this.isDown = down;
	}
	@Override
	public boolean hitTest(int x, int y) {
		// Href有效时才实施命中判断
		if (null == href || href.length() == 0) {
			return false;
		}
		// Bounds are strict, as in ButtonControl. With y = 0 and height = 20, only y from 1
		// through 19 hits, and only when href is non-empty.
		boolean isHit = this.x < x && x < this.x + width &&
				this.y < y && y < this.y + height;

		return isHit;

	}

	@Override
	public void setX(int value) {
		this.x = value;
	}

	@Override
	public int getX() {
		return this.x;
	}

	/**
	 * 获取子控件个数
	 *
	 * @return 所有子控件的个数
	 */
	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * 获取子控件，即自身
	 *
	 * @param index 子控件index
	 * @return 自身
	 */
	@Override
	public ImageControl getImage(int index) {
		// Every index returns this image, matching getCount's value of one.
		return this;
	}
}

/*
 * Holds one recommendation block, with link, title, style, icon, texts, red-dot markers and a list
 * of RecInfo entries taken from "reclist". The byte-array constructor also reads "updatetime",
 * keeps the raw JSON text and rethrows parse errors. The JSONObject constructor skips "updatetime"
 * and only prints errors. As a CompositeControl it exposes the RecInfo covers by index through
 * getCount and getImage.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.Poll;
import com.obvino.protocol.data.RecInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecItem implements CompositeControl {
    private String href;
    private String title;
    private int style;//RecItem 样式

    private String icon;
    private String description;
    private String defaultColor;
    /**
     * Set only by the byte-array constructor, as its last step, to the full decoded JSON text.
     */
    public String rawText;
    private String subtitle;
    private String updateTime;
    private String dotId;//红点Id
    private String dotStyle;//红点样式
    private String tabDot;//bottom tab红点

    /**
     * Neither constructor fills this; it is set only through setDataBlock.
     */
    private Poll dataBlock;

    private List<RecInfo> recInfos;

    public void setDataBlock(Poll dataBlock) {
        this.dataBlock = dataBlock;
    }

    public Poll getDataBlock() {
        return dataBlock;
    }

    public RecItem() {
    }

    /**
     * Decodes with the platform default charset; a JSONException from any field or from
     * parseRecInfos is rethrown with a fixed message and no cause text.
     */
    public RecItem(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                href = JsonHelper.getString("href", jsonObj);

                title = JsonHelper.getString("title", jsonObj);
                style = JsonHelper.getInt("style", jsonObj);
                updateTime = JsonHelper.getString("updatetime", jsonObj);
                description = JsonHelper.getString("description", jsonObj);

                icon = JsonHelper.getString("icon", jsonObj);
                defaultColor = JsonHelper.getString("defaultcolor", jsonObj);//展位色
                subtitle = JsonHelper.getString("subtitle", jsonObj);//子标题


                dotId = JsonHelper.getString("dotId", jsonObj);
                dotStyle = JsonHelper.getString("dotStyle",jsonObj);
                tabDot =  JsonHelper.getString("tabDot",jsonObj);

                parseRecInfos(jsonObj);
                rawText = jsonStr;
            } catch (JSONException e) {
                throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }

    /**
     * A null object leaves every field at its default. A JSONException is printed rather than
     * thrown, so fields after the failing one stay null or 0 and callers still get an object.
     * Unlike the byte-array constructor, it reads no "updatetime" and sets no rawText.
     */
    public RecItem(JSONObject obj) {
        if (obj != null) {
            try {
                href = JsonHelper.getString("href", obj);
                title = JsonHelper.getString("title", obj);
                style = JsonHelper.getInt("style", obj);
                description = JsonHelper.getString("description", obj);

                icon = JsonHelper.getString("icon", obj);
                defaultColor = JsonHelper.getString("defaultcolor", obj);
                subtitle = JsonHelper.getString("subtitle", obj);

                dotId = JsonHelper.getString("dotId", obj);
                dotStyle = JsonHelper.getString("dotStyle",obj);
                tabDot =  JsonHelper.getString("tabDot",obj);


                parseRecInfos(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getStyle() {
        return style;
    }


    /**
     * Replaces recInfos with a new list only when "reclist" is present and not JSON null;
     * otherwise the current list, null in a new object, is kept.
     */
    public void parseRecInfos(JSONObject jsonObj) throws JSONException {
        if (!jsonObj.isNull("reclist")) {
            JSONArray jsonarray = jsonObj.getJSONArray("reclist");
            List<RecInfo> list = new ArrayList<RecInfo>();
            int arrayLen = jsonarray.length();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                RecInfo recinfo = new RecInfo(obj);
                list.add(recinfo);
            }
            setRecInfos(list);
        }
    }

    @Override
    public int getType() {
        return 20009;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<RecInfo> getRecInfos() {
        return recInfos;
    }

    public void setRecInfos(List<RecInfo> recInfos) {
        this.recInfos = recInfos;
    }

    @Override
    public int getCount() {
        // Reports 0 when no reclist was parsed.
        if (recInfos != null)
            return recInfos.size();
        return 0;
    }

    @Override
    public ImageControl getImage(int index) {
        // Expects a parsed list and 0 <= index < getCount(); there is no range or null check here.
        RecInfo info = recInfos.get(index);
        return info.getCover();
    }
}

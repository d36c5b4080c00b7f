/*
 * Parses a JSON response into a list of AdInfo items, along with its type, funid, version and
 * curtime values. It keeps the original text so that toString can give it back unchanged.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.AdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCDataList implements BaseControl {
    private int funId;
    private int type;
    private String version;
    private String curTime;
    private List<AdInfo> items;
    private String rawJson = "";

    public DCDataList(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            type = JsonHelper.getInt("type", jsonObject);
            funId = JsonHelper.getInt("funid", jsonObject);
            version = JsonHelper.getString("version", jsonObject);
            curTime = JsonHelper.getString("curtime", jsonObject);
            this.parseItems(jsonObject);
            // Assigned only after every parse step has succeeded; on failure the constructor
            // throws instead.
            rawJson = jsonStr;
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        }
    }

    private void parseItems(JSONObject object) throws JSONException {
        // A missing or null datalist leaves items null rather than empty.
        if (!object.isNull("datalist")) {
            JSONArray jsonArray = object.getJSONArray("datalist");

            items = new ArrayList<>();

            int count = jsonArray.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                JSONObject jsonObject = jsonArray.getJSONObject(iLoop);
                AdInfo item = new AdInfo(jsonObject);

                items.add(item);
            }
        }
    }

    @Override
    public int getType() {
        // A type of 0 falls back to 20028; a type of 7 is returned as 7.
        return type == 0 ? 20028 : type;
    }

    @Override
    public String toString() {
        // Returns the raw response text rather than a summary of the fields.
        return rawJson;
    }
}

/*
 * Parses a typefaceList JSON array into BannerInfo entries and keeps the source text in json. The
 * byte constructor only decodes the bytes and passes them to the String one.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.BannerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCTypefaceList implements BaseControl {
    private List<BannerInfo> typefaces = null;
    private String json = null;

    /**
     * json is assigned before parsing, and any exception while parsing becomes a JSONException.
     */
    public DCTypefaceList(String data) throws JSONException {
        json = data;

        try {
            JSONObject jsonObject = new JSONObject(json);

            parseTypefaces(jsonObject);
        } catch (Exception e) {
            throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
        }
    }

    public DCTypefaceList(byte[] buffer) throws JSONException {
        this(new String(buffer));
    }

    protected void parseTypefaces(JSONObject object) throws JSONException {
        JSONArray jsonArray;
        if (!object.isNull("typefaceList")) {
            jsonArray = object.getJSONArray("typefaceList");
            // The list is created once and then reused, so another call to parseTypefaces appends
            // to the entries already present.
            if (typefaces == null) {
                typefaces = new ArrayList<>();
            }

            int count = jsonArray.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                JSONObject jsonObject = jsonArray.getJSONObject(iLoop);
                BannerInfo bookItem = new BannerInfo(jsonObject);

                typefaces.add(bookItem);
            }
        }
    }

    @Override
    public int getType() {
        // Fixed code, independent of the parsed data.
        return 20029;
    }
}

/*
 * Reads a JSON reply holding a type, a function id and an optional datalist array, turning each
 * array element into a FaceData object.
 */
package com.obvino.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.FaceData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataList implements BaseControl {
    private int type;
    private int funId;
    private List<FaceData> dataList = null;

    public DataList(byte[] b) throws JSONException {
        String jsonStr = new String(b);
        try{
            JSONObject jsonObj = new JSONObject(jsonStr);
            type = JsonHelper.getInt("type", jsonObj);
            funId = JsonHelper.getInt("funid", jsonObj);
            parseDataList(jsonObj);
        }catch(JSONException e){
            throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
        }finally{
        }
    }

    /**
     * Elements are collected in a local list and assigned only at the end, so dataList stays null
     * when the key is missing or JSON null. An element that fails to parse throws before the
     * assignment.
     */
    private void parseDataList(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("datalist")) {
            JSONArray array = jsonObject.getJSONArray("datalist");
            List<FaceData> list = new ArrayList<FaceData>();
            for(int i = 0, count = array.length(); i < count; i++){
                JSONObject o = array.getJSONObject(i);
                list.add(new FaceData(o));
            }

            dataList = list;
        }
    }

    @Override
    public int getType() {
        return 20024;
    }
}

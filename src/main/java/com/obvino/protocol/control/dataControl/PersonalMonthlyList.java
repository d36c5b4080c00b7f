/*
 * Parses one page of a personal monthly listing: it reads funid, title, total, page count and
 * current page, then turns every "datalist" element into a PersonalMonthlyData. Its control type
 * code is 20022.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.PersonalMonthlyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMonthlyList implements BaseControl {

    public PersonalMonthlyList(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                funId = JsonHelper.getInt("funid", jsonObj);
                title = JsonHelper.getString("title", jsonObj);
                total = JsonHelper.getInt("total", jsonObj);
                totalPage = JsonHelper.getInt("totalpage", jsonObj);
                currentPage = JsonHelper.getInt("currentpage", jsonObj);
                parseDataList(jsonObj);

            } catch (Exception e) {
                // Any exception is rethrown as a JSONException with a fixed message, including one
                // raised while building an item, and the original message is lost.
                throw new JSONException(
                        "!!!!!DCPersonalMonthlyList解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }


    /**
     * Builds a fresh list and assigns it only after every element is converted. When "datalist" is
     * absent or JSON null, the field keeps its previous value, which is null for a freshly parsed
     * object.
     */
    public void parseDataList(JSONObject jsonObj) throws JSONException {
        if (!jsonObj.isNull("datalist")) {
            JSONArray jsonarray = jsonObj.getJSONArray("datalist");
            List<PersonalMonthlyData> list = new ArrayList<PersonalMonthlyData>();
            int arrayLen = jsonarray.length();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                PersonalMonthlyData orderItem = new PersonalMonthlyData(obj);
                list.add(orderItem);
            }
            this.dataList = list;
        }
    }

    /**
     * Can return null when the payload had no datalist, so callers must check before iterating.
     */
    public List<PersonalMonthlyData> getDataList() {
        return dataList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getType() {
        return 20022;
    }

    private int funId;
    private String title;
    private int total;
    private int totalPage;
    private int currentPage;
    private List<PersonalMonthlyData> dataList;

}

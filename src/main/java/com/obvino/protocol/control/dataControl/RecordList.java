/*
 * Parses one page of text records: href, title, page count, current page and a "dtype" code, then
 * copies each "recordlist" entry as a string. Any JSONException on the way becomes one with a
 * fixed message, and its control type code is 20011.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordList implements BaseControl {
    public RecordList(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                href = JsonHelper.getString("href", jsonObj);
                title = JsonHelper.getString("title", jsonObj);
                totalPage = JsonHelper.getInt("totalpage", jsonObj);
                currentPage = JsonHelper.getInt("currentpage", jsonObj);
                
                dType = JsonHelper.getInt("dtype",jsonObj);
                parseRecordList(jsonObj);

            } catch (JSONException e) {
                throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }

    /**
     * Fills a new list in array order and assigns it only after all entries are read. If
     * "recordlist" is absent or JSON null, recordList keeps its current value, null after
     * construction unless set earlier.
     */
    public void parseRecordList(JSONObject jsonObj) throws JSONException {
        if (!jsonObj.isNull("recordlist")) {
            JSONArray jsonarray = jsonObj.getJSONArray("recordlist");
            List<String> list = new ArrayList<String>();
            int arrayLen = jsonarray.length();
            for (int i = 0; i < arrayLen; i++) {
                String orderItem = jsonarray.getString(i);
                list.add(orderItem);
            }
            this.recordList = list;
        }
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<String> getRecordList() {
        // May return null when the payload carried no recordlist.
        return recordList;
    }

    /**
     * Replaces the parsed list outright; a later parseRecordList call on a payload that has a
     * recordlist would replace it again.
     */
    public void setRecordList(List<String> recordList) {
        this.recordList = recordList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getType() {
        return 20011;
    }

    private String href;
    private String title;
    private int totalPage;
    private int currentPage;
    private int dType;
    private List<String> recordList;
}

/*
 * Parses a paged history of sign records from JSON: a title, the total and current page numbers,
 * and a list of entries, each holding a time, a title and a content string. The records list
 * exists from construction, so getRecords and getRecordCount work even when the response has no
 * signrecord array.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCRecordList implements BaseControl {

    /**
     * A non-static inner class, so instances are created from within a DCRecordList instance. Its
     * fields start as empty strings.
     */
    public class SignRecord
    {
        public String signTime = "";
        public String signTitle = "";
        public String signContent = "";
    }

    private String title;
    private int totalPage;
    private int currentPage;
    private ArrayList<SignRecord> records = new ArrayList<>();


    public DCRecordList(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            title = JsonHelper.getString("title", jsonObject);
            totalPage = JsonHelper.getInt("totalpage", jsonObject);
            currentPage = JsonHelper.getInt("currentpage", jsonObject);

            this.parseRecords(jsonObject);

        } catch (JSONException e) {
            throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");
        }
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it again with the same
     * object duplicates the entries.
     */
    public void parseRecords(JSONObject object) throws JSONException {
        if (!object.isNull("signrecord")) {
            JSONArray jsr = object.getJSONArray("signrecord");
            int count = jsr.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                // Each element is cast straight to JSONObject before its three string fields are
                // read.
                JSONObject objjs = (JSONObject)jsr.get(iLoop);
                if (objjs != null)
                {
                    SignRecord signRecord = new SignRecord();
                    signRecord.signTitle = JsonHelper.getString("signtitle", objjs);
                    signRecord.signTime = JsonHelper.getString("signtime", objjs);
                    signRecord.signContent = JsonHelper.getString("signcontent", objjs);
                    records.add(signRecord);
                }
            }
        }
    }

    public String getTitle(){
        return title;
    }
    public int getTotalPage(){
        return totalPage;
    }
    public int getCurrentPage(){
        return currentPage;
    }

    /**
     * Returns the live list itself; any changes a caller makes also change getRecordCount.
     */
    public ArrayList<SignRecord>  getRecords(){
        return records;
    }

    public int getRecordCount(){
        return records.size();
    }

    @Override
    public int getType() {
        return 20036;
    }
}

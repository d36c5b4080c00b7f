/*
 * Parses a paged book listing from JSON bytes into header fields such as title, page counts and
 * update time, plus a list of UpdateInfo entries. The constructor reads the scalar fields first
 * and then the softlist array. A failure in either, including inside an UpdateInfo, aborts
 * construction. Callers walking the list as a composite control should bound their index by
 * getCount, which stays zero when no list was sent.
 */
package com.obvino.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.UpdateInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList implements CompositeControl {
    /**
     * Holds the full decoded JSON text, set only once it has parsed as an object.
     */
    private String rawText;
    private String title;
    private int total;
    private String intro;
    private int totalPage;
    private int currentPage;
    private String updateTime;

    /**
     * Null unless the reply carries a non-null softlist array; an empty array gives an empty list.
     */
    private List<UpdateInfo> softList;
    public BookList(byte[] b) throws JSONException {
        String jsonStr = new String(b);
        try{
            JSONObject jsonObj    = new JSONObject(jsonStr);
            rawText                 = jsonStr;

            title                   = JsonHelper.getString("title", jsonObj);
            total                   = JsonHelper.getInt("total", jsonObj);
            intro                   = JsonHelper.getString("intro", jsonObj);
            totalPage               = JsonHelper.getInt("totalpage", jsonObj);
            currentPage             = JsonHelper.getInt("currentpage", jsonObj);
            updateTime              = JsonHelper.getString("updatetime", jsonObj);
            parseSoftList(jsonObj);
        }catch(JSONException e){
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        }finally{
        }
    }

    private void parseSoftList(JSONObject jsonObj) throws JSONException{
        if(!jsonObj.isNull("softlist")) {
            JSONArray jsonArray = jsonObj.getJSONArray("softlist");
            softList = new ArrayList<UpdateInfo>();
            for(int i = 0, count = jsonArray.length(); i < count; i++){
                JSONObject o = jsonArray.getJSONObject(i);
                UpdateInfo update = new UpdateInfo(o);
                softList.add(update);
            }

        }
    }

    public String getRawText() {
        return rawText;
    }

    public String getIntro() {
        return intro;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<UpdateInfo> getSoftList() {
        return softList;
    }

    @Override
    public int getType() {
        return 20015;
    }

    @Override
    public int getCount(){
        if(softList != null){
            return softList.size();
        } else {
            return 0;
        }
    }

    @Override
    public ImageControl getImage(int index) {
        return softList.get(index).getCover();
    }
}

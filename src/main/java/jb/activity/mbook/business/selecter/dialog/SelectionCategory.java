/*
 * Holds one top-level filter category: an attribution number, a display name and its sub-entries.
 * It is built either through the setters and addItem or from a JSON object whose "largelist" array
 * supplies the sub-entries.
 */
package jb.activity.mbook.business.selecter.dialog;

import com.obvino.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionCategory {

    private int attribution = 0; // 筛选设定属性

    private String name = ""; // 名称

    /**
     * Never reassigned, so getItems hands out this same list; the dialog inserts an "all" entry at
     * its head.
     */
    private ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();

    private static final String LARGELIST = "largelist"; // 次级栏目列表

    public SelectionCategory(){

    }

    public SelectionCategory(JSONObject jsonObject) throws JSONException {
        // A null object leaves the defaults: attribution 0, an empty name and no items.
        if (jsonObject == null) return;
        try {
            attribution = JsonHelper.getInt("attribution", jsonObject);
            name = JsonHelper.getString("name", jsonObject);
            parseLargeList(jsonObject);
        } catch (JSONException e) {
            // Any parse failure surfaces as a new JSONException carrying this fixed message
            // instead of the original one.
            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
        }
    }

    private void parseLargeList(JSONObject jsonObject) throws JSONException {
        // A missing or JSON-null key leaves the item list empty; otherwise each element becomes
        // one SelectionItem, kept in array order.
        if (jsonObject.isNull(LARGELIST))
            return;
        JSONArray array = jsonObject.getJSONArray(LARGELIST);
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.getJSONObject(i);
            SelectionItem item = new SelectionItem(object);
            items.add(item);
        }
    }

    public void setAttribution(int attribution) {
        this.attribution = attribution;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addItem(SelectionItem item){
        if (items != null){
            items.add(item);
        }
    }
    public int getAttribution() {
        return attribution;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SelectionItem> getItems() {
        return items;
    }
}

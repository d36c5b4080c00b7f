/*
 * Parses a JSON string with a comment count, a page total and an "items" array whose elements each
 * become a RecItem; its control type code is 20039.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecList implements BaseControl {
    private int commentsNum; // 评论数

	/**
	 * Starts as an empty list and is only ever replaced by another list, so getItems never returns
	 * null.
	 */
	private ArrayList<RecItem> items = new ArrayList<RecItem>(); // 推荐项

  

    public RecList(String strJson) throws JSONException {
        try {
            try {
                JSONObject jsonObj = new JSONObject(strJson);


                commentsNum = JsonHelper.getInt("commentsNum", jsonObj);

                JSONArray arrItems = JsonHelper
                        .getJSONArray("items", jsonObj);
                // A missing, null or empty array keeps the initial empty list.
                if (arrItems != null && arrItems.length() > 0) {
                    items = new ArrayList<RecItem>();
                    for (int idx = 0; idx < arrItems.length(); idx++) {
                        // This constructor prints its own JSON errors instead of throwing, so a
                        // malformed element gives a partly filled item rather than failing the
                        // whole list.
                        RecItem item = new RecItem(
                                arrItems.getJSONObject(idx));

                        items.add(item);
                    }
                }
                totalPages = JsonHelper.getInt("totalPages", jsonObj);
            } catch (JSONException e) {
                throw new JSONException(
                        "!!!!!DCRecList解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }

    public List<RecItem> getItems() {
        return items;
    }

    @Override
    public int getType() {
        return 20039;
    }

    private int totalPages =0; //评论总页码

    public int getTotalPages() {
         return totalPages ;
     }
}

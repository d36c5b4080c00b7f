/*
 * Parses a JSON response holding funid and a "menulist" array, turning each element into a
 * BookMenu. Any JSONException is rethrown with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.BookMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestList implements BaseControl {

	
	private int funId;
	
	
	private List<BookMenu> menus;
	
	public NewestList(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.funId = JsonHelper.getInt("funid", json);
			
			this.loadMenus(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCNewestList解释JSON数据异常!!!!!");
		}
		
	}


	public void loadMenus(JSONObject json) throws JSONException {
		// A missing or JSON-null "menulist" leaves menus null. Otherwise the whole list is built
		// locally and assigned only once every element has parsed.
		if(!json.isNull("menulist")){
			
			JSONArray itemsJson = json.getJSONArray("menulist");
			List<BookMenu> itemList = new ArrayList<BookMenu>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				itemList.add(new BookMenu(item));
			}
			this.setMenus(itemList);
		}
	}


	/**
	 * Stores the given list reference as it is, without copying.
	 */
	public void setMenus(List<BookMenu> menus) {
		this.menus = menus;
	}

	@Override
	public int getType(){
		return 20019;
	}


	
	
}

/*
 * Parses a JSON level guide: href, the guide text and an optional "uli" array turned into
 * LevelInfo entries. A JSONException anywhere in parsing is rethrown with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.LevelInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelGuide2 implements BaseControl {

	
	
	private String href;
	
	
	private String guide;
	
	
	private List<LevelInfo> levelItems;
	
	public LevelGuide2(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			this.guide = JsonHelper.getString("guide", json);
			
			// levelItems is created only inside this branch. It stays null when "uli" is missing
			// or JSON-null, and it is empty for an empty array.
			if(!json.isNull("uli")){
				
				
				JSONArray itemsJson = json.getJSONArray("uli");
				levelItems = new ArrayList<LevelInfo>();
				int length  = itemsJson.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = itemsJson.getJSONObject(i);
					levelItems.add(new LevelInfo(item));
				}
				
			}
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
		}
		
	}


	@Override
	public int getType(){
		return 20035;
	}

	
	
}

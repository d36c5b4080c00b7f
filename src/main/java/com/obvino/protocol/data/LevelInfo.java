/*
 * Builds a level record from a JSON object, reading the "level" string and the four strings under
 * "r1" to "r4" into level and tier1 to tier4.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelInfo {
    private String level;
    private String tier1;
    private String tier2;
    private String tier3;
    private String tier4;

    public LevelInfo(JSONObject _obj) {
        if (_obj == null)
            return;
        // With a null object, or a JSONException partway through, the fields not yet read stay
        // null.
        try{
            level = JsonHelper.getString("level", _obj);
            tier1 = JsonHelper.getString("r1", _obj);
            tier2 = JsonHelper.getString("r2", _obj);
            tier3 = JsonHelper.getString("r3", _obj);
            tier4 = JsonHelper.getString("r4", _obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}

/*
 * A name and integer id for one filter entry, filled by the setters or from a JSON object's "id"
 * and "name" keys.
 */
package jb.activity.mbook.business.selecter.dialog;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionItem {

    private String name;
    private int id; // 值

    public SelectionItem(){}

    public SelectionItem(JSONObject jsonObject){
        if (jsonObject == null){
            return;
        }
        // A JSONException is printed and swallowed: a field read before it keeps its value, and
        // the rest stay at id 0 and a null name.
        try {
            id = JsonHelper.getInt("id", jsonObject);
            name = JsonHelper.getString("name", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

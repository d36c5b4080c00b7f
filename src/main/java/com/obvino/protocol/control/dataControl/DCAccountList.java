/*
 * Turns a raw JSON response into a list of LoginUser accounts and reads the type and funid numbers
 * beside it. The byte constructor decodes, parses and fills the list in one pass, and any JSON
 * failure comes out as a JSONException with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.LoginUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCAccountList implements BaseControl, Cloneable {

    private int funId;
    private int type;
    private List<LoginUser> accounts;

    /**
     * The bytes are decoded with the platform default charset before parsing.
     */
    public DCAccountList(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            type = JsonHelper.getInt("type", jsonObject);
            funId = JsonHelper.getInt("funid", jsonObject);
            this.parseAccounts(jsonObject);
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        }
    }

    private void parseAccounts(JSONObject object) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, and in either case
        // accounts stays null rather than empty.
        if (!object.isNull("accountlist")) {
            JSONArray jsonArray = object.getJSONArray("accountlist");

            accounts = new ArrayList<>();

            int count = jsonArray.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // constructor.
                JSONObject jsonObject = jsonArray.getJSONObject(iLoop);
                LoginUser accountItem = new LoginUser(jsonObject);

                accounts.add(accountItem);
            }
        }
    }

    @Override
    public Object clone() {
        DCAccountList cloneObject = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the same accounts list
            // with the original.
            cloneObject = (DCAccountList) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObject;
    }

    @Override
    public int getType() {
        // Returns a fixed code whatever the parsed type field holds.
        return 20020;
    }
}

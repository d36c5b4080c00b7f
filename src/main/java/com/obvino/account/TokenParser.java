/*
 * Parses a JSON string into token, ggid and expiretime through JsonHelper, rethrowing any parse
 * failure as a new JSONException. saveToken then writes the token both to GlobalVar.ggToken and to
 * UserInfoStore.
 */
package com.obvino.account;

import com.obvino.GlobalVar;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser {
    public String token = "";
    public String ggid = "";
    public String expireTime  = "";

    public TokenParser(String jsonString) throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            token = JsonHelper.getString("token",jsonObject);
            ggid = JsonHelper.getString("ggid",jsonObject);
            expireTime = JsonHelper.getString("expiretime",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // The thrown exception carries only this fixed message; the parse error itself shows
            // only in the printed stack trace.
            throw new JSONException("!!!!!TokenParser解释JSON数据异常!!!!!");
        }
    }

    public void saveToken(){
        GlobalVar.ggToken = token;
        UserInfoStore.getInstance().setGgToken(token);
    }
}

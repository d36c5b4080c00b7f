/*
 * Wraps a user profile reply: it reads the href key and hands the whole top-level JSON object, not
 * a nested one, to the protocol UserInfo constructor.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoControl implements BaseControl {
    private String href;
    private com.obvino.protocol.data.UserInfo userInfo;

    public UserInfoControl(byte[] b) throws JSONException {
        System.currentTimeMillis();
        String jsonStr = new String(b);
        try {
            JSONObject json          = new JSONObject(jsonStr);
            href                     = JsonHelper.getString("href", json);
            parseUserInfo(json);
        } catch (JSONException ex) {
            // Failures from either the parse or the UserInfo construction come out as one
            // JSONException with fixed text.
            throw new JSONException("!!!!!DCUserInfo解释JSON数据异常!!!!!");
        } finally {
            System.currentTimeMillis();
        }
    }

    @Override
    public int getType() { return 20010;}


    /**
     * Replaces any earlier profile each time it runs.
     */
    public void parseUserInfo(JSONObject jsonObject) throws JSONException {
        setUserInfo(new com.obvino.protocol.data.UserInfo(jsonObject));
    }

    public com.obvino.protocol.data.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(com.obvino.protocol.data.UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

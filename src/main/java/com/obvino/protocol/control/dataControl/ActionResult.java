/*
 * Turns a JSON action reply, given as raw bytes or as an already parsed object, into a read-only
 * result holding type, function id, flag, message, id and token. Both constructors read the same
 * keys through JsonHelper, but only the byte constructor reads the token. Any JSON failure
 * surfaces as a JSONException with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionResult implements BaseControl {
    public static int STATUS_ERROR = -2;
    public static int STATUS_FAILED = -1;
    public static int STATUS_NONE = 0;
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_PENDING = 2;

    private int type;
    private int funId;
    private int flag;
    private String msg;
    private String id;
    private String token;

    public ActionResult(byte[] b) throws JSONException {
        // Decodes the bytes with the platform default charset, so non-ASCII messages depend on
        // that charset matching the sender's.
        String jsonStr = new String(b);
        try{
            JSONObject jsonObj = new JSONObject(jsonStr);
            type                = JsonHelper.getInt("type", jsonObj);
            funId               = JsonHelper.getInt("funid", jsonObj);
            flag                = JsonHelper.getInt("flag", jsonObj);
            msg                 = JsonHelper.getString("msg", jsonObj);
            id                  = JsonHelper.getString("id", jsonObj);
            token               = JsonHelper.getString("token", jsonObj);
        }catch(JSONException e){
            throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
        }finally{
        }
    }

    public ActionResult(JSONObject jsonObj) throws  JSONException {
        // A null object is accepted and leaves every field at its default: zero for numbers, null
        // for strings; token is never set by this constructor.
        if(jsonObj != null) {
        try{
                type = JsonHelper.getInt("type", jsonObj);
                funId = JsonHelper.getInt("funid", jsonObj);
                flag = JsonHelper.getInt("flag", jsonObj);
                msg = JsonHelper.getString("msg", jsonObj);
                id = JsonHelper.getString("id", jsonObj);
            } catch (JSONException e) {
                throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
            } finally {
            }
        }
    }

    @Override
    public int getType() {
        return 20025;
    }

    public int getFunId() {
        return funId;
    }

    public int getFlag() {
        return flag;
    }


    public String getMsg() {
        return msg;
    }


    @Override
    public String toString() {
        return "DCActionResult{" +
                "type=" + type +
                ", funid=" + funId +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", id='" + id + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}

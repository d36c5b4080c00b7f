/*
 * Parses a JSON order reply from bytes in the platform default charset and keeps the href,
 * orderid, orderid2 and msg strings; its control type code is 20012.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderIdInfo2 implements BaseControl {
    public OrderIdInfo2(byte[] data) throws JSONException {
    	String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                href = JsonHelper.getString("href", jsonObj);
                orderId = JsonHelper.getString("orderid", jsonObj);
                orderId2 = JsonHelper.getString("orderid2", jsonObj);
                msg = JsonHelper.getString("msg", jsonObj);
            } catch ( JSONException e) {
                // Only JSONException is caught here, and the rethrown exception carries a fixed
                // message without the original cause text.
                throw new JSONException(
                        "!!!!!OrderIdInfo解释JSON数据异常!!!!!");
            }
        } finally {
        }
    }

    @Override
    public int getType() {
        return 20012;
    }

    // 要返回的链接
    private String href;
    private String orderId = "";
    private String orderId2 = "";
    private String msg;

  
}

/*
 * Extends the button with a countdown. After the button fields are parsed, it reads bold, color
 * and two timestamps, and stores the gap between them in remainingMillis along with a placeholder
 * text.
 */
package com.obvino.protocol.control.element;

import com.obvino.protocol.control.dataControl.JsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountdownControl extends ButtonControl
{

    private String service_time;
    private String count_time;
    public long remainingMillis=0;

    /**
     * 创建倒计时组件
     *
     * @param itemJson 倒计时组件Json
     */
    public CountdownControl(JSONObject itemJson) throws JSONException {
        super(itemJson);
        // The superclass returning early on null does not end this constructor, so null needs its
        // own check here.
        if (itemJson == null) {
            return;
        }
        try {

            bold = JsonHelper.getInt("isbold", itemJson);

            color = JsonHelper.getInt("color", itemJson);


            service_time = JsonHelper.getString("servertime", itemJson);

            count_time = JsonHelper.getString("countdowntime", itemJson);

            // Both strings must be non-empty; otherwise remainingMillis stays 0 and the text shows
            // all zeros.
            if(service_time!=null&&service_time.length()>0&&count_time!=null&&count_time.length()>0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date servieTime=sdf.parse(service_time);

                    Date countTime = sdf.parse(count_time);

                    // Countdown time minus server time. A countdown one hour after the server time
                    // gives 3600000, and an earlier countdown gives a negative value.
                    remainingMillis=countTime.getTime()-servieTime.getTime();
                    text = "99天99时99分99秒";

                } catch (ParseException e) {
                    e.printStackTrace();
                    remainingMillis=0;
                    text="00天00时00分00秒";
                }
            }
            else {
                text="00天00时00分00秒";
            }

        } catch (JSONException e) {
            throw new JSONException("!!!!!BCButton解释异常!!!!!");
        }
    }

    @Override
    public int getType()
    {return 10007;}

}

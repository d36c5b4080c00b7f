/*
 * Represents a monthly sign-in calendar parsed from one JSON response. It holds the month's date
 * string, today's day number, lists of signed and resignable days, streak and total counts, reward
 * and banner texts, and an optional recommended book and popup entries. The byte constructor reads
 * every field, parses the two day lists and then builds dayStatusMap, which maps a day number to
 * one of the status constants. A failure of any exception type during this is rethrown as a
 * JSONException.
 */
package com.obvino.protocol.control.dataControl;

import android.text.TextUtils;

import com.obvino.protocol.data.BookInfo;
import jb.activity.mbook.utils.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.business.push.PopupWindowInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCSign extends JsonHelper {

    /**
     * Values for state. modeSpecial and modeNone are both left at 0, so the two compare equal.
     */
    public static int modeSpecial;
    public static int modeNormal = 1;
    public static int modeExtra = 2;
    public static int modeNone;

    /**
     * Day status values stored in dayStatusMap.
     */
    public static int statusSigned = 1;
    public static int statusResignable = 2;
    public static int statusToday = 3;

    public static String dateFormat = "yyyy-MM-dd";
    /**
     * getMonth does not use this shared formatter; it builds its own instance on each call.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);

    private boolean show = false;
    private String dateStr = "";
    private int currentDay = 0;
    private int times = 0;
    private ArrayList<Integer> signedDays = new ArrayList<>();
    private ArrayList<Integer> resignableDays = new ArrayList<>();
    private int backDay = 0;
    /**
     * Starts at modeNone, which is 0, until the response sets it.
     */
    private int state = modeNone;
    private int continueDay = 0;
    private int total = 0;

    private String reward = "";
    private String resignTip = "";
    private String bannerUrl = "";
    private String bannerLocal = "";
    private String tips = "";

    private int toRecharge = 0;
    private BookInfo recBook = null;
    private List<PopupWindowInfo> popupInfos = null; // 弹窗信息
    private int bindPhone;

    public String getResignTip() {
        return resignTip;
    }

    public String getReward() {
        return reward;
    }

    public int getContinueDay() {
        return continueDay;
    }

    public int getTotal() {
        return total;
    }

    public String getTips() {
        return tips;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerLocal() {
        return bannerLocal;
    }

    public DCSign(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        Logger.log("Sign", jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only the exact value 1 turns show on; any other number leaves it false.
            if (JsonHelper.getInt("show", jsonObject) == 1) {
                show = true;
            }
            dateStr = JsonHelper.getString("datestr", jsonObject);
            currentDay = JsonHelper.getInt("currentday", jsonObject);
            times = JsonHelper.getInt("times", jsonObject);
            continueDay = JsonHelper.getInt("continueday", jsonObject);
            total = JsonHelper.getInt("total", jsonObject);
            backDay = JsonHelper.getInt("backday", jsonObject);
            state = JsonHelper.getInt("state", jsonObject);
            reward = JsonHelper.getString("reward", jsonObject);
            resignTip = JsonHelper.getString("resigntip", jsonObject);
            bannerUrl = JsonHelper.getString("bannerurl", jsonObject);
            bannerLocal = JsonHelper.getString("bannerlocal", jsonObject);
            tips = JsonHelper.getString("tips", jsonObject);
            bindPhone = JsonHelper.getInt("bindphone", jsonObject);

            toRecharge = JsonHelper.getInt("torecharge", jsonObject);
            // recBook arrives as a string that holds JSON text, not as a nested object, so it is
            // parsed a second time. An empty string leaves recBook null.
            String recBookStr = JsonHelper.getString("recBook", jsonObject);
            if (!TextUtils.isEmpty(recBookStr)) {
                recBook = new BookInfo(new JSONObject(recBookStr));
            }

            // popInfo is also a string that holds a JSON array. popupInfos stays null when the
            // string is empty.
            String popInfoStr = JsonHelper.getString("popInfo", jsonObject);
            // 弹框信息
            if (!TextUtils.isEmpty(popInfoStr)) {
                popupInfos = new ArrayList<>();
                JSONArray array = new JSONArray(popInfoStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PopupWindowInfo popInfo = new PopupWindowInfo(object);
                    popupInfos.add(popInfo);
                }
            }

            // The day lists must be filled before buildDayStatusMap, which reads them together
            // with currentDay.
            parseDays(signedDays, "signed", jsonObject);
            parseDays(resignableDays, "resignable", jsonObject);

            buildDayStatusMap();
        } catch (Exception e) {
            throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
        }
    }

    /**
     * A missing key leaves the list as it was. The list is cleared only after the array is found,
     * so if a later getInt fails, the error is logged and the list keeps the entries added so far.
     */
    private void parseDays(ArrayList<Integer> days, String key, JSONObject jsonObject) {
        if (jsonObject.has(key)) {
            try {
                JSONArray array = jsonObject.getJSONArray(key);
                days.clear();
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    days.add(array.getInt(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Built once in the constructor; the getter hands out the map itself.
     */
    private Map<Integer, Integer> dayStatusMap;

    public Map<Integer, Integer> getDayStatusMap() {
        return dayStatusMap;
    }

    /**
     * Later puts overwrite earlier ones, so resignable wins over signed, and both win over today.
     * With currentDay 5, signed [3,5] and resignable [4], the map is {3:1, 4:2, 5:1}: today's 3
     * for day 5 is replaced by signed.
     */
    private void buildDayStatusMap() {
        dayStatusMap = new HashMap<>();
        dayStatusMap.put(currentDay, statusToday);
        if (signedDays != null && signedDays.size() > 0) {
            for (Integer day : signedDays) {
                dayStatusMap.put(day, statusSigned);
            }
        }
        if (resignableDays != null && resignableDays.size() > 0) {
            for (Integer day : resignableDays) {
                dayStatusMap.put(day, statusResignable);
            }
        }
    }

    public String getDateStr() {
        return dateStr;
    }

    /**
     * Returns a month from 1 to 12 taken from dateStr through Date.getMonth, which counts from 0.
     * A null, empty or unparsable string gives 0. A dateStr in March yields 2 + 1 = 3.
     */
    public int getMonth() {
        if (dateStr == null || dateStr.equals("")) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(dateFormat).parse(dateStr);
            return date.getMonth() + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getState() {
        return state;
    }

    public int getToRecharge() {
        return toRecharge;
    }

    public BookInfo getRecBook() {
        return recBook;
    }

    public int getBindPhone() {
        return bindPhone;
    }
}

/*
 * Turns a JSON reading-statistics payload into typed fields: counts of wins and books, a total
 * reading time split into a number and a unit, a favourite time slot, category totals and a
 * per-hour chart. All parsing happens in the byte-array constructor. It reads the scalar fields,
 * then the category map, then the hour chart, and the getters only expose what it stored. Any
 * failure in the main sequence is rethrown as a single JSONException. Failures inside the category
 * and hour helpers are printed and skipped, so those parts can stay partly filled.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.util.UrlParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirList extends JsonHelper implements BaseControl {

    private int todayReadtime;// 今日点读时间

    private int win = 0; // 胜利次数
    private int readbook = 0; // 阅读本数
    private int finishbook = 0; // 阅读完成本数
    private int review = 0; // 点评本数
    private final String TIMEUNIT_MINUTE = "分钟"; // 阅读时间分钟
    private final String TIMEUNIT_HOURS = "小时"; // 阅读时间小时
    private final String TIMEUNIT_DAY = "天"; // 阅读时间天
    /**
     * Starts as minutes and changes only when analyTime finds a unit marker; readtime is a count
     * in this unit, so the two must always be read together.
     */
    private String readTimeUnit = TIMEUNIT_MINUTE; // 阅读时间单位
    private int readtime; // 阅读时间
    private int readday = 0; // 阅读天数
    private String lovetime = ""; // 最喜欢的阅读时间段
    private String averagetime = "";
    private String updateTime = "";

    // 分类统计，值的格式为 "文字#数值"
    private Map<String, String> categoryMap = new HashMap<String, String>();

    // 用户小时记录
    private float[] hourArray = new float[50];

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the field itself, so writes by a caller change this object; it holds 25 (hour,
     * value) pairs, with hour at even indexes and value at odd ones.
     */
    public float[] getHourArray() {
        return hourArray;
    }

    public int getTodayReadtime() {
        return todayReadtime;
    }

    public void setTodayReadtime(int todayReadtime) {
        this.todayReadtime = todayReadtime;
    }

    public int getWin() {
        return win;
    }

    public int getReadbook() {
        return readbook;
    }

    public int getFinishbook() {
        return finishbook;
    }

    public int getReview() {
        return review;
    }

    public int getReadtime() {
        return readtime;
    }

    public int getReadday() {
        return readday;
    }

    public String getLovetime() {
        return lovetime;
    }

    public String getAveragetime() {
        return averagetime;
    }

    public Map<String, String> getCategoryMap() {
        return categoryMap;
    }

    /**
     * Splits a text like "35分钟" into readtime 35 and unit minutes, or "2小时" into 2 and hours; the
     * number is everything before the unit marker, parsed with 0 as the fallback. A null or empty
     * string, or one with no known unit, leaves both fields untouched.
     */
    private void analyTime(String readTimeStr) {
        if (readTimeStr == null || readTimeStr.equals("")) {
            return;
        }

        // Minutes are tested before hours and days, so a string containing several unit markers
        // takes the minute branch.
        if (readTimeStr.contains(TIMEUNIT_MINUTE)) {
            this.readTimeUnit = TIMEUNIT_MINUTE;
            this.readtime = UrlParams
                    .parseInt(readTimeStr.substring(0,
                            readTimeStr.indexOf(TIMEUNIT_MINUTE)), 0);
        } else if (readTimeStr.contains(TIMEUNIT_HOURS)) {
            this.readTimeUnit = TIMEUNIT_HOURS;
            this.readtime = UrlParams.parseInt(readTimeStr.substring(0,
                    readTimeStr.indexOf(TIMEUNIT_HOURS)), 0);
        } else if (readTimeStr.contains(TIMEUNIT_DAY)) {
            this.readTimeUnit = TIMEUNIT_DAY;
            this.readtime = UrlParams.parseInt(readTimeStr.substring(0,
                    readTimeStr.indexOf(TIMEUNIT_DAY)), 0);
        }

    }

    /**
     * Copies the texts under keys c1 to c5 in that order, each in "text#number" form. org.json's
     * get and getString throw when a key is missing, so a missing key stops the remaining keys and
     * the exception is only printed.
     */
    private void readCategoryMap(JSONObject jsonObj) {
        try {
            JSONObject categoryMapObj = (JSONObject) jsonObj.get("categoryMap");
            if (categoryMapObj != null) {
                addToMap(categoryMap, "c1", categoryMapObj.getString("c1"));
                addToMap(categoryMap, "c2", categoryMapObj.getString("c2"));
                addToMap(categoryMap, "c3", categoryMapObj.getString("c3"));
                addToMap(categoryMap, "c4", categoryMapObj.getString("c4"));
                addToMap(categoryMap, "c5", categoryMapObj.getString("c5"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getReadTimeUnit() {
        return readTimeUnit;
    }

    /**
     * Fills the chart from the "hourMap" object. If that key is missing, get throws before the
     * loop and the array stays all zeros.
     */
    private void readHourArray(JSONObject jsonObj) {
        try {
            JSONObject hourMapObj = (JSONObject) jsonObj.get("hourMap");
            if (hourArray != null) {
                // Runs 25 times for hours 0 to 24, writing all 50 slots; it must go upward because
                // hour 24 copies the value hour 0 stored at index 1.
                for (int i = 0; i < 25; i++) {
                    addToArray(hourArray, hourMapObj, i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops null or empty keys and values, so an empty category text never enters the map and
     * later lookups for it give 0 or "".
     */
    private void addToMap(Map<String, String> map, String key, String value) {
        if (key != null && value != null && !key.equals("")
                && !value.equals("")) {
            map.put(key, value);
        }
    }

    /**
     * Writes hour at index 2*hour and its count "h"+hour at 2*hour+1, e.g. hour 3 fills indexes 6
     * and 7. A JSONException is printed and leaves that pair as it was, and the caller's loop goes
     * on.
     */
    private void addToArray(float[] pairs, JSONObject jsonObj, int hour) {
        try {
            // Hour 24 reads nothing from JSON: it repeats hour 0's value at x = 24, so the chart
            // ends a full day later on the same value it started with.
            if(hour==24){
                pairs[2*hour] = 24;
                pairs[2*hour+1] = pairs[1];
            }else{
                int value = JsonHelper.getInt("h" + hour, jsonObj);
                pairs[2 * hour] = hour;
                pairs[2 * hour + 1] = value;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DirList() {

    }

    /**
     * Decodes the bytes with the platform default charset, then reads fields in order; the time
     * string goes through analyTime, and the category map and hour chart come last.
     */
    public DirList(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                win = JsonHelper.getInt("win", jsonObj);
                readbook = JsonHelper.getInt("readbook", jsonObj);
                finishbook = JsonHelper.getInt("finishbook", jsonObj);
                review = JsonHelper.getInt("review", jsonObj);
                String readTimeStr = JsonHelper.getString("readtime", jsonObj);
                analyTime(readTimeStr);
                readday = JsonHelper.getInt("readday", jsonObj);
                lovetime = JsonHelper.getString("lovetime", jsonObj);

                averagetime = JsonHelper.getString("averagetime", jsonObj);
                updateTime = JsonHelper.getString("updatetime", jsonObj);

                todayReadtime = JsonHelper.getInt("todayReadtime", jsonObj);

                // 分类统计
                readCategoryMap(jsonObj);

                // 用户小时累计
                readHourArray(jsonObj);

            } catch (Exception e) {
                // Catches any exception, not only JSON errors, and keeps its message appended to
                // this class's marker text.
                throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!"
                        + e.getMessage());
            }
        } finally {
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * For a stored "文学#12" the split gives ["文学", "12"] and the result is 12. It returns 0 for an
     * unknown key, a value without '#', or a value that does not split into exactly two non-empty
     * parts.
     */
    public int getCategoryValue(String key) {
        if (categoryMap.get(key) != null) {
            String value = categoryMap.get(key);

            if (value != null && !value.equals("") && value.contains("#")) {
                // String.split drops trailing empty strings, so "abc#" yields one part and the
                // length check rejects it; "a#b#c" yields three parts and is rejected too.
                String[] arryString = value.split("#");
                if (arryString.length == 2 && arryString[0] != null && !arryString[0].equals("") && arryString[1]!=null&&!arryString[1].equals("") ){
                    return UrlParams.parseInt(arryString[1], 0);
                }
            }
        }
        return 0;
    }

    /**
     * Applies the same checks as getCategoryValue but returns the text before '#', e.g. "文学" for
     * "文学#12", and "" whenever those checks fail.
     */
    public String getCategoryText(String key) {
        if (categoryMap.get(key) != null) {
            String value = categoryMap.get(key);
            if (value != null && !value.equals("") && value.contains("#")) {
                String[] arryString = value.split("#");
                if (arryString.length == 2 && arryString[0] != null && !arryString[0].equals("") && arryString[1]!=null&&!arryString[1].equals("") ){
                    return arryString[0] ;
                }
            }
        }
        return "";
    }
}

package jb.activity.mbook.bean.new1;

import com.alibaba.fastjson.JSONObject;

/**
 * The user's reading statistics from the server: reading time today and in all, books read, the
 * favourite reading time and the minutes read in each hour of the day.
 */
public class NewExperienceBean {
    private int today_read_time;
    private int total_read_time;
    private int total_read_rook;
    private String favorite_read_time = "";
    private String update_time;
    private JSONObject hour_datas;

    public int getToday_read_time() {
        return today_read_time;
    }

    public int getTotal_read_time() {
        return total_read_time;
    }

    public int getTotal_read_rook() {
        return total_read_rook;
    }

    public String getFavorite_read_time() {
        return favorite_read_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    // fastjson fills the bean through its setters.
    public void setToday_read_time(int today_read_time) {
        this.today_read_time = today_read_time;
    }

    public void setTotal_read_time(int total_read_time) {
        this.total_read_time = total_read_time;
    }

    public void setTotal_read_rook(int total_read_rook) {
        this.total_read_rook = total_read_rook;
    }

    public void setFavorite_read_time(String favorite_read_time) {
        this.favorite_read_time = favorite_read_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setHour_datas(JSONObject hour_datas) {
        this.hour_datas = hour_datas;
    }

    /**
     * (hour, minutes) pairs for the hours 0 to 24, as the reading graph draws them; hour 24
     * repeats hour 0 to close the day.
     */
    public float[] getHourArray() {
        float[] points = new float[50];
        for (int hour = 0; hour < 25; hour++) {
            points[2 * hour] = hour;
            points[2 * hour + 1] = hour == 24 ? points[1]
                    : hour_datas == null ? 0 : hour_datas.getFloatValue(String.valueOf(hour));
        }
        return points;
    }
}

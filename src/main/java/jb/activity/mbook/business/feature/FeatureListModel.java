package jb.activity.mbook.business.feature;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feature in the feature list: its id, title, summary, cover and issue number, read from the
 * server's JSON ("id", "title", "summary", "cover", "num").
 */
public class FeatureListModel {

    private int id;
    private String title;
    private String summary;
    private String coverUrl;
    private int num;

    public FeatureListModel(JSONObject jsonObject) throws JSONException {
        id = JsonHelper.getInt("id", jsonObject);
        title = JsonHelper.getString("title", jsonObject);
        summary = JsonHelper.getString("summary", jsonObject);
        coverUrl = JsonHelper.getString("cover", jsonObject);
        num = JsonHelper.getInt("num", jsonObject);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getNum() {
        return num;
    }
}

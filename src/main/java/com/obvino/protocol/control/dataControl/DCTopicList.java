/*
 * Parses a paged topic list from JSON into ArticleInfo entries and exposes them through
 * CompositeControl. Through that interface, getCount and getImage let a caller walk the entries'
 * cover images by index. Any exception while parsing, including one from ArticleInfo, becomes a
 * JSONException.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCTopicList implements CompositeControl {
    private String title;
    private String href;
    private int total;
    private int totalPage;
    private int currentPage;
    private List<ArticleInfo> topics;

    public DCTopicList(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            href = JsonHelper.getString("href", jsonObject);
            title = JsonHelper.getString("title", jsonObject);
            total = JsonHelper.getInt("total", jsonObject);
            totalPage = JsonHelper.getInt("totalpage", jsonObject);
            currentPage = JsonHelper.getInt("currentpage", jsonObject);

            this.parseTopics(jsonObject);
        } catch (Exception e) {
            throw new JSONException("!!!!!DCTopicList解释JSON数据异常!!!!!");
        }
    }

    /**
     * Replaces topics only when topiclist is present and every element parses. Otherwise topics
     * keeps its previous value, which is null after construction.
     */
    public void parseTopics(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("topiclist")) {
            JSONArray jsonArray = jsonObject.getJSONArray("topiclist");

            List<ArticleInfo> arrayList = new ArrayList<>();

            int count = jsonArray.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                JSONObject jsonItem = jsonArray.getJSONObject(iLoop);
                ArticleInfo article = new ArticleInfo(jsonItem);

                arrayList.add(article);
            }

            setTopics(arrayList);
        }
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getType() {
        return 20005;
    }


    public List<ArticleInfo> getTopics() {
        return topics;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setTopics(List<ArticleInfo> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null topics list counts as 0.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public ImageControl getImage(int id) {

        return topics.get(id).getCover();
    }
}

package jb.activity.mbook.business.feature;

/**
 * One feature in the feature list: its title, summary, cover and issue number.
 */
public class FeatureListModel {

    private String title;
    private String summary;
    private String coverUrl;
    private int num;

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

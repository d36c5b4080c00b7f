package jb.activity.mbook.business.selecter.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The labels of the selection dialog: the big categories (each with its minor ones) from the
 * server's JSON {"list": [category, ...]} (a category as SelectionCategory reads it), and the
 * words, time and other groups, which the dialog fills from its own arrays.
 */
public class SelectionData {

    private final ArrayList<SelectionCategory> categories = new ArrayList<SelectionCategory>();

    private ArrayList<SelectionItem> words = new ArrayList<SelectionItem>();

    private ArrayList<SelectionItem> times = new ArrayList<SelectionItem>();

    private ArrayList<SelectionItem> others = new ArrayList<SelectionItem>();

    public SelectionData() {
    }

    public SelectionData(String json) throws JSONException {
        JSONArray list = new JSONObject(json).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            categories.add(new SelectionCategory(list.getJSONObject(i)));
        }
    }

    public ArrayList<SelectionCategory> getCategories() {
        return categories;
    }

    public void addCategory(SelectionCategory category) {
        categories.add(category);
    }

    /** The category at index, or null past the end. */
    public SelectionCategory getCategory(int index) {
        return index >= 0 && index < categories.size() ? categories.get(index) : null;
    }

    public ArrayList<SelectionItem> getWords() {
        return words;
    }

    public void setWords(ArrayList<SelectionItem> words) {
        this.words = words;
    }

    public ArrayList<SelectionItem> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<SelectionItem> times) {
        this.times = times;
    }

    public ArrayList<SelectionItem> getOthers() {
        return others;
    }

    public void setOthers(ArrayList<SelectionItem> others) {
        this.others = others;
    }
}

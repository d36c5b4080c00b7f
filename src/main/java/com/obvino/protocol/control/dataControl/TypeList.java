/*
 * Builds a category listing from JSON bytes: paging fields, an ordered list of BookCategory
 * entries, and two lookup maps of CategoryStat and CategoryItem keyed by their ids. The
 * constructor parses the scalars first, then typelist through parseTypes and setTypes, then
 * midlist and largelist. As a composite control it counts only the typelist entries and takes
 * images from them; the maps are reached through their getters. Each list or map stays null when
 * its key brings no array.
 */
package com.obvino.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.BookCategory;
import com.obvino.protocol.data.CategoryItem;
import com.obvino.protocol.data.CategoryStat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeList implements CompositeControl {
    private String href;
    private int total;
    private int totalPage;
    private int currentPage;

    private List<BookCategory> types;
    /**
     * Keyed by CategoryStat.getId; when two entries share an id, the later one in the array
     * replaces the earlier.
     */
    private Map<Integer, CategoryStat> midList;
    private Map<Integer, CategoryItem> largeList;

    public Map<Integer, CategoryStat> getMidList() {
        return midList;
    }

    public Map<Integer, CategoryItem> getLargeList() {
        return largeList;
    }

    public TypeList(byte[] b) throws JSONException {
        String jsonStr = new String(b);
        try{
            JSONObject jsonObj = new JSONObject(jsonStr);
            href                = JsonHelper.getString("href", jsonObj);
            total               = JsonHelper.getInt("total", jsonObj);
            totalPage           = JsonHelper.getInt("totalpage", jsonObj);
            currentPage         = JsonHelper.getInt("currentpage", jsonObj);
            parseTypes(jsonObj);

            JSONArray array = JsonHelper.getJSONArray("midlist", jsonObj);
            // A null result from JsonHelper leaves midList at its null default.
            if(array != null){
                midList = new HashMap<Integer, CategoryStat>();
                for(int i = 0, count = array.length(); i < count; i++){
                    JSONObject o = array.getJSONObject(i);
                    CategoryStat category = new CategoryStat(o);
                    midList.put(category.getId(), category);
                }
            }

            // The same local variable is reused for largelist, whose map is keyed by item id, with
            // later duplicates overwriting earlier ones.
            array = JsonHelper.getJSONArray("largelist", jsonObj);
            if(array != null){
                largeList = new HashMap<Integer, CategoryItem>();
                for(int i = 0, count = array.length(); i < count; i++){
                    JSONObject o = array.getJSONObject(i);
                    CategoryItem item = new CategoryItem(o);
                    largeList.put(item.getId(), item);
                }
            }
        }catch(JSONException e){
            throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
        }finally{
        }
    }

    /**
     * Public, so a caller can run it again on another object; it replaces types only when typelist
     * is present and not JSON null.
     */
    public void parseTypes(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("typelist")) {
            JSONArray array = jsonObject.getJSONArray("typelist");
            List<BookCategory> list = new ArrayList<BookCategory>();
            for(int i = 0, count = array.length(); i < count; i++){
                JSONObject o = array.getJSONObject(i);
                list.add(new BookCategory(o));
            }

            setTypes(list);
        }
    }

    /**
     * Replaces the list that getCount and getImage read; passing null makes getCount return 0.
     */
    public void setTypes(List<BookCategory> list) {
        this.types = list;
    }

    @Override
    public int getType() {
        return 20001;
    }

    @Override
    public int getCount() {
        return (types != null) ? types.size() : 0;
    }

    @Override
    public ImageControl getImage(int index) {
        return types.get(index).getImage();
    }
}

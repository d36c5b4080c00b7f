/*
 * Turns comic detail JSON into a set of read-only fields. One constructor takes a full response
 * body and reads its "data" object. It fills every field, including the introduction, the first
 * chapter URL, the preview image URLs and the list of recommended comics. The other constructor
 * takes an object already at that level and reads fewer fields: introduction, firstChapterUrl and
 * recommendComics stay null. Any parse failure is caught and printed. Fields read before the
 * failure keep their values, and the rest stay null.
 */
package app.activity.mbook.business.comic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obvino.protocol.control.dataControl.JsonHelper;

public class ComicDetail {
    private String comicId;
    private String comicName;
    private String comicCover;
    private String author;
    private String price;
    private String status;
    private String lattestChapter;
    private String introduction;
    private String firstChapterUrl;
    private String[] previewImages;
    private ArrayList<RecommendComic> recommendComics;


    public ComicDetail(String body){
        // An empty or null body leaves every field null instead of throwing.
        if(!TextUtils.isEmpty(body)){
            try {
                JSONObject json=new JSONObject(body);
                // getJSONObject throws when "data" is missing, so the catch is reached and every
                // field stays null.
                JSONObject bodyData=json.getJSONObject("data");
                comicId=JsonHelper.getString("comicId",bodyData);
                comicName=JsonHelper.getString("comicName",bodyData);
                comicCover=JsonHelper.getString("comicCover",bodyData);
                author=JsonHelper.getString("author",bodyData);
                price=JsonHelper.getString("price",bodyData);
                status=JsonHelper.getString("status",bodyData);
                lattestChapter=JsonHelper.getString("lattestChapter",bodyData);
                introduction=JsonHelper.getString("introduction",bodyData);
                firstChapterUrl=JsonHelper.getString("firstChapterUrl",bodyData);
                // In org.json, getJSONArray throws when the key is absent. A missing previewImages
                // array therefore ends parsing here, and recommendComics stays null even if it is
                // present.
                JSONArray jsonArray=bodyData.getJSONArray("previewImages");
                // An empty array leaves previewImages null, not a zero-length array, so callers
                // must check for null.
                if(jsonArray!=null&&jsonArray.length()>0){
                    previewImages=new String[jsonArray.length()];
                    for(int i=0;i<jsonArray.length();i++){
                        previewImages[i]=jsonArray.getString(i);
                    }
                }
                // Recommendations are read last. Any failure earlier in the block means this list
                // is never built.
                JSONArray recommonds=bodyData.getJSONArray("recommendComics");
                if(recommonds!=null&&recommonds.length()>0){
                    recommendComics =new ArrayList<RecommendComic>();
                    for(int i=0;i<recommonds.length();i++){
                        JSONObject comic=recommonds.getJSONObject(i);
                        // The package-private fields of RecommendComic are set directly, using the
                        // same five keys its JSONObject constructor reads.
                        RecommendComic recommendComic =new RecommendComic();
                        recommendComic.comicId=JsonHelper.getString("comicId",comic);
                        recommendComic.comicName=JsonHelper.getString("comicName",comic);
                        recommendComic.comicCover=JsonHelper.getString("comicCover",comic);
                        recommendComic.author=JsonHelper.getString("author",comic);
                        recommendComic.lattestChapter=JsonHelper.getString("lattestChapter",comic);
                        recommendComics.add(recommendComic);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the object from one already-parsed JSON object that has no "data" wrapper.
     */
    public ComicDetail(JSONObject jsonObject){
        if(jsonObject!=null){
            try{
                comicId=JsonHelper.getString("comicId",jsonObject);
                comicName=JsonHelper.getString("comicName",jsonObject);
                comicCover=JsonHelper.getString("comicCover",jsonObject);
                author=JsonHelper.getString("author",jsonObject);
                price=JsonHelper.getString("price",jsonObject);
                status=JsonHelper.getString("status",jsonObject);
                lattestChapter=JsonHelper.getString("lattestChapter",jsonObject);
                // The same rule applies here: a missing previewImages key throws and is caught,
                // and the fields read above keep their values.
                JSONArray jsonArray=jsonObject.getJSONArray("previewImages");
                if(jsonArray!=null&&jsonArray.length()>0){
                    previewImages=new String[jsonArray.length()];
                    for(int i=0;i<jsonArray.length();i++){
                        previewImages[i]=jsonArray.getString(i);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getComicName() {
        return comicName;
    }

    public String getComicCover() {
        return comicCover;
    }

    public String getAuthor() {
        return author;
    }

    public String getPrice() {
        return price;
    }

    public String getLattestChapter() {
        return lattestChapter;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getFirstChapterUrl() {
        return firstChapterUrl;
    }

    /**
     * This is the internal array itself, so changes a caller makes to it show up in this object.
     */
    public String[] getPreviewImages() {
        return previewImages;
    }

    public ArrayList<RecommendComic> getRecommendComics() {
        return recommendComics;
    }
}

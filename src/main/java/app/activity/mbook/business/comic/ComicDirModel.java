/*
 * Holds a comic's chapter directory parsed from response JSON: a list of Chapter entries, total
 * pages, update time and the latest chapter. The constructor parses the first response.
 * parseChapters appends the chapters from each further response to the same list, so pages build
 * up in call order. ChapterDirAdapter reads the entries through getTitle.
 */
package app.activity.mbook.business.comic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obvino.protocol.control.dataControl.JsonHelper;

public class ComicDirModel {
    private ArrayList<Chapter> chapters;
    private String totalPages;
    private Chapter lattestChapter;
    private String updateTime;

    public ComicDirModel(String body){
        // An empty body leaves every field null, including the chapter list.
        if(TextUtils.isEmpty(body)){
            return;
        }
        try{
            JSONObject json=new JSONObject(body);
            JSONObject bodyData=json.getJSONObject("data");
            // getJSONArray throws if "chapters" is missing. The catch then also skips totalPages,
            // updateTime and the latest chapter.
            JSONArray jsonArray=bodyData.getJSONArray("chapters");
            // An empty array leaves chapters null rather than empty, so getChapters can return
            // null.
            if(jsonArray!=null&&jsonArray.length()>0){
                chapters=new ArrayList<Chapter>();
                String chapter;
                String title;
                String url;
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject chapterJson=jsonArray.getJSONObject(i);
                    chapter=JsonHelper.getString("chapter", chapterJson);
                    title=JsonHelper.getString("title",chapterJson);
                    url=JsonHelper.getString("url",chapterJson);
                    chapters.add(new Chapter(chapter,title,url));
                }
            }
            totalPages=JsonHelper.getString("totalPages",bodyData);
            updateTime=JsonHelper.getString("updateTime",bodyData);
            // optJSONObject returns null for a missing key, so a missing latest chapter is not an
            // error, unlike a missing chapter list.
            JSONObject lattestChapterJson=bodyData.optJSONObject("lattestChapter");
            if(lattestChapterJson!=null){
                String chapter=JsonHelper.getString("chapter",lattestChapterJson);
                String title=JsonHelper.getString("title",lattestChapterJson);
                String url=JsonHelper.getString("url",lattestChapterJson);
                lattestChapter=new Chapter(chapter,title,url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends the chapters from another response body and leaves the page count, update time and
     * latest chapter as they are. Nothing removes duplicates, so passing the same body twice adds
     * its chapters twice.
     */
    public void parseChapters(String body){
        if(TextUtils.isEmpty(body)){
            return;
        }
        try {
            JSONObject json=new JSONObject(body);
            JSONArray jsonArray=json.getJSONObject("data").getJSONArray("chapters");
            if(jsonArray!=null&&jsonArray.length()>0){
                // Creates the list here when the constructor found no chapters, so later pages
                // still have a place to go.
                if(chapters==null){
                    chapters=new ArrayList<Chapter>();
                }
                String chapter;
                String title;
                String url;
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject chapterJson=jsonArray.getJSONObject(i);
                    chapter=JsonHelper.getString("chapter", chapterJson);
                    title=JsonHelper.getString("title",chapterJson);
                    url=JsonHelper.getString("url",chapterJson);
                    chapters.add(new Chapter(chapter,title,url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public Chapter getLatestChapter() {
        return lattestChapter;
    }

    @Override
    public String toString() {
         return "ComicDirModel{" +
                "chapters=" + chapters +
                ", totalPage='" + totalPages + '\'' +
                ", lattestChapter=" + lattestChapter +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }

    /**
     * As a non-static inner class, each Chapter holds a reference to the ComicDirModel that
     * created it.
     */
    class Chapter{
        private String chapter;
        private String title;
        private String url;

        public Chapter(String chapter, String title, String url) {
            this.chapter = chapter;
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Chapter{" +
                    "chapter='" + chapter + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

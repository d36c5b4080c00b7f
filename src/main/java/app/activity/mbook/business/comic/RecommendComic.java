/*
 * Holds one recommended comic's id, name, cover URL, author and latest chapter text. The fields
 * are package-private, so ComicDetail can fill them directly after calling the no-argument
 * constructor. The JSONObject constructor reads the same five keys through JsonHelper.
 */
package app.activity.mbook.business.comic;

import org.json.JSONException;
import org.json.JSONObject;

import com.obvino.protocol.control.dataControl.JsonHelper;

public class RecommendComic {
    String comicId;
    String comicName;
    String comicCover;
    String author;
    String lattestChapter;

    public  RecommendComic(){

    }

    /**
     * A null object leaves every field null; the declared JSONException passes any parse failure
     * to the caller.
     */
    public RecommendComic(JSONObject jobject) throws JSONException{
        if(jobject!=null){
            comicId=JsonHelper.getString("comicId",jobject);
            comicName=JsonHelper.getString("comicName",jobject);
            comicCover=JsonHelper.getString("comicCover",jobject);
            author=JsonHelper.getString("author",jobject);
            lattestChapter=JsonHelper.getString("lattestChapter",jobject);
        }
    }

    public String getComicId() {
        return comicId;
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

    public String getLattestChapter() {
        return lattestChapter;
    }
}

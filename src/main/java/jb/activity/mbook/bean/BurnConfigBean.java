/*
 * Decides whether to show popups at app start, when switching books while reading, and when
 * leaving the reading menu, by checking daily, total and spacing limits. update() replaces the
 * limit beans from server JSON. Each show method first calls updateDate() to zero the daily
 * counters when the yyyyMMdd date changes, then compares and increments the counters. save()
 * serialises the whole object, counters included, with fastjson into default preferences under
 * "huoshan_book_start_config".
 */
package jb.activity.mbook.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvino.GlobalVar;

import java.text.SimpleDateFormat;
import java.util.Date;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.utils.PreferenceUtils;

/**
 * <p>描述：一些页面显示广告的配置Bean</p>
 */
public class BurnConfigBean {

    /**
     *  showStart --首次弹
     *          dayshow --每日弹的次数
     *          totalshow --总共弹的次数
     *
     * showReadBook --阅读时，换书弹
     *          dayshow --每日弹的次数
     *          alternation --隔多少书弹一次
     *          totalshow --总共弹的次数
     *
     * showReadMenu --阅读时，点击设置弹
     *          dayshow --每日弹的次数
     *          alternation --隔多少次弹一次
     *          totalshow --总共弹的次数
     */
     public static class ShowStartBean{
        /**
         * These defaults apply whenever the server JSON has no showStart key.
         */
        private int dayshow = 2;
        private int totalshow = 10;

        public int getDayshow() {
            return dayshow;
        }

        public void setDayshow(int dayshow) {
            this.dayshow = dayshow;
        }

        public int getTotalshow() {
            return totalshow;
        }

        public void setTotalshow(int totalshow) {
            this.totalshow = totalshow;
        }
    }

    public static  class ShowReadBookBean{
        private int dayshow = 3;
        private int alternation = 3;

        /**
         * The total of 10000000 is large enough that in practice only the daily and alternation
         * limits bind.
         */
        private int totalshow = 10000000;

        public int getAlternation() {
            return alternation;
        }

        public void setAlternation(int alternation) {
            this.alternation = alternation;
        }

        public int getDayshow() {
            return dayshow;
        }

        public void setDayshow(int dayshow) {
            this.dayshow = dayshow;
        }

        public int getTotalshow() {
            return totalshow;
        }

        public void setTotalshow(int totalshow) {
            this.totalshow = totalshow;
        }
    }

    public static  class ShowReadMenuBean{
        private int dayshow = 3;
        private int alternation = 5;
        private int totalshow = 10000000;

        public int getDayshow() {
            return dayshow;
        }

        public void setDayshow(int dayshow) {
            this.dayshow = dayshow;
        }

        public int getAlternation() {
            return alternation;
        }

        public void setAlternation(int alternation) {
            this.alternation = alternation;
        }

        public int getTotalshow() {
            return totalshow;
        }

        public void setTotalshow(int totalshow) {
            this.totalshow = totalshow;
        }
    }

    /**
     * No show method in this class reads this bean; update() copies its dayshow and alternation
     * into GlobalVar.
     */
    public static class ShowAdBean {
        private int dayshow = 5;
        private int alternation = 3;
        private int totalshow = 10000000;

        public int getAlternation() {
            return alternation;
        }

        public void setAlternation(int alternation) {
            this.alternation = alternation;
        }

        public int getDayshow() {
            return dayshow;
        }

        public void setDayshow(int dayshow) {
            this.dayshow = dayshow;
        }

        public int getTotalshow() {
            return totalshow;
        }

        public void setTotalshow(int totalshow) {
            this.totalshow = totalshow;
        }
    }

    //保存一些变量
    public String date;
    /**
     * Persisted counters. The *_day_* ones are zeroed by updateDate on a date change, while the
     * totals only ever grow.
     */
    public int _start_total_showed;
    public int _start_day_showed;
    public int _read_total_showed;
    public int _read_day_showed_;
    public int _read_exit_total_showed;
    public int _read_exit_day_showed_;

    /**
     * readExitShow only compares this value and resets it to 0, and resetExitCount also zeroes it;
     * nothing in this class increments it.
     */
    public int _read_exit_alternation;

    public int _read_alternation;
    /**
     * A comma-separated list of the distinct book ids entered since the last book-switch popup,
     * each id followed by a comma.
     */
    public String _read_book;

    private ShowStartBean showStart = new ShowStartBean();
    private ShowReadBookBean showReadBook = new ShowReadBookBean();
    private ShowReadMenuBean showReadMenu = new ShowReadMenuBean();
    private ShowAdBean showAd = new ShowAdBean();


    /**
     * A missing key keeps the current bean. A present key replaces the bean wholesale, so fields
     * absent from the nested object take ShowXxxBean's initializer defaults. A key whose value
     * maps to null leaves the bean null, and the matching show method then returns true every
     * time.
     */
    public void update(JSONObject json) {
        if (json.containsKey("showStart")) {
            showStart = json.getObject("showStart", ShowStartBean.class);
        }

        if (json.containsKey("showReadBook")) {
            showReadBook = json.getObject("showReadBook", ShowReadBookBean.class);
        }

        if (json.containsKey("showReadMenu")) {
            showReadMenu = json.getObject("showReadMenu", ShowReadMenuBean.class);
        }

        if (json.containsKey("showAd")) {
            showAd = json.getObject("showAd", ShowAdBean.class);
        }

        // This runs even when the JSON has no showAd key, re-applying the current values to
        // GlobalVar.
        if (showAd != null) {
            GlobalVar.adShowAll = showAd.dayshow;
            GlobalVar.adShowTime = showAd.alternation;
        }

        this.save();
    }

    //书籍启动时弹框逻辑
    public boolean startShow() {
      // Returns before updateDate, so when isUserBuy() is false the date and counters are left
      // untouched and nothing is saved.
      if (!GlobalVar.isUserBuy()){
          return false;
      }

        updateDate();
        boolean doShow = false;
        if (showStart != null) {
            // Example with the defaults dayshow 2 and totalshow 10: the first two calls in a day
            // return true and the third returns false until the date changes; after 10 shows in
            // total it never returns true.
            if (showStart.dayshow > _start_day_showed && showStart.totalshow > _start_total_showed) {
                _start_day_showed += 1;
                _start_total_showed += 1;
                this.save();
                doShow = true;
            }
        } else {
            // With no limits configured, the popup shows on every call without counting or saving.
            doShow = true;
        }

        return doShow;
    }


    public boolean readEnterShow(String bookID) {

        updateDate();
        boolean doShow = false;

        if (showReadBook != null) {

            // An empty list is seeded with the current book, so the duplicate check below finds
            // it.
            if (TextUtils.isEmpty(_read_book)) {
                _read_book = bookID + ",";
            }

            // split drops the trailing empty string, so "a,b," yields [a, b].
            String[] books = _read_book.split(",");
            boolean is = false;

            for (int i = 0; i < books.length; i++) {
                if (books[i].equals(bookID)) {
                    is = true;
                    break;
                }
            }

            if (is == false) {
                _read_book = _read_book + bookID + ",";
            }

            // The spacing value is the count of distinct books. Example: with alternation 3 the
            // strict < needs 4 books, so "a,b,c,d," gives 4 > 3 and the popup shows.
            _read_alternation = _read_book.split(",").length;

            if (showReadBook.totalshow > _read_total_showed
                    && showReadBook.dayshow > _read_day_showed_
                    && showReadBook.alternation < _read_alternation) {
                _read_alternation = 0;
                // Clearing the list means the next call seeds it with that call's book, restarting
                // the count at 1.
                _read_book = "";
                _read_total_showed += 1;
                _read_day_showed_ += 1;

                doShow = true;
            }
            // This saves even when nothing is shown, because _read_book may have gained an id.
            this.save();
        } else {
            this.save();
            doShow = true;
        }

        return doShow;
    }

    public boolean readExitShow() {
        //  用于计算是否需要弹出退出插页
        updateDate();
        boolean doShow = false;

        if (showReadMenu != null) {
            // Unlike readEnterShow's strict <, the alternation test here uses <=, so with the
            // default 5, exactly 5 counted exits are enough. Nothing is saved when the popup is
            // not shown, so a daily reset done by updateDate is only persisted by a later save.
            if (showReadMenu.totalshow > _read_exit_total_showed //总弹出次数限制
                    && showReadMenu.dayshow > _read_exit_day_showed_ // 每日次数限制
                    && showReadMenu.alternation <= _read_exit_alternation //退出插页的替换次数
            ) {
                _read_exit_alternation = 0;
                _read_exit_total_showed += 1;
                _read_exit_day_showed_ += 1;

                doShow = true;
                this.save();
            }
        } else {

            // A null showReadMenu makes every call show, without saving.
            doShow = true;

        }
        return doShow;
    }


    /**
     * This only changes memory; it is not saved until some other method calls save().
     */
    public void resetExitCount() {
        _read_exit_alternation = 0;
    }


    public void updateDate() {

        // Uses the device's default time zone, and the reset happens on the first call after local
        // midnight rather than at midnight itself.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        String nowDate = format.format(now);

        if (!nowDate.equals(date)) {
            // 日期变了，重新重置
            date = nowDate;
            // 每日的次数重置一下
            _read_day_showed_ = 0;
            _read_exit_day_showed_ = 0;
            _start_day_showed = 0;
            // 重置广告的关闭和显示状态
            PreferenceUtils.setIntPref(BurnApp.getInstance(), "time", "ad_close", 1);
            PreferenceUtils.setIntPref(BurnApp.getInstance(), "time", "ad_show", 0);


        }
    }

    public void save() {
        // fastjson writes the public counter fields and the getter-exposed limit beans, so both
        // the limits and the counters go into the stored string.
        String result = JSON.toJSONString(this);

        PreferenceUtils.setDefaultString(BurnApp.getInstance(), "huoshan_book_start_config", result);


    }

    public ShowStartBean getShowStart() {
        return showStart;
    }

    public void setShowStart(ShowStartBean showStart) {
        this.showStart = showStart;
    }

    public ShowReadBookBean getShowReadBook() {
        return showReadBook;
    }

    public void setShowReadBook(ShowReadBookBean showReadBook) {
        this.showReadBook = showReadBook;
    }

    public ShowReadMenuBean getShowReadMenu() {
        return showReadMenu;
    }

    public void setShowReadMenu(ShowReadMenuBean showReadMenu) {
        this.showReadMenu = showReadMenu;
    }

    public ShowAdBean getShowAd() {
        return showAd;
    }

    public void setShowAd(ShowAdBean showAd) {
        this.showAd = showAd;
    }
}

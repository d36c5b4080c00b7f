/*
 * Holds one chapter's text and metadata together with the reader's coin balance, VIP status, ad
 * flag and the ids of neighbouring chapters. Each field is private with a plain getter and setter
 * except firstPageStartWordIndex, which is public and read or written directly. Flags are ints,
 * and the existing comments define 1 as yes. No method checks or derives anything; each accessor
 * only stores or returns its field.
 */
package jb.activity.mbook.bean.new1;

public class BookContentInfo {
    /**
     * An int field, so it reads as 0 until a caller assigns it.
     */
    public int firstPageStartWordIndex;
    private String bookid;//书籍的编号;
    private String book_name;//书名;
    private String book_author;//作者;
    private int book_cid;//章节的编号;
    private String book_chap_name;//章节名称;
    private String book_content;//章节的内容;
    private int book_is_vip_free;//是否是vip章节，1是；
    private int book_is_html;//是否是HTML，1是，0否;
    /**
     * status_code and status_msg are kept as given; nothing in this class interprets them.
     */
    private int status_code;
    private String status_msg;

    private int need_money;//本章节需要的牛币
    private int user_money;//用户的牛币存量
    private int userisvip;//1是,0否,得到当前用户是否是月度会员
    private int isshowAd;//0:不展示，1：展示


    /**
     * Ints default to 0, so a next or previous chapter id that was never set reads back as 0.
     */
    private int nextChapterId;
    /**
     * Reached only through getLastChapterId and setLastChapterId, which use "Last" where the field
     * uses "prev".
     */
    private int prevChapterId;
    private int allChapter;

    public int getNeed_money() {
        return need_money;
    }

    public void setNeed_money(int need_money) {
        this.need_money = need_money;
    }

    public int getUser_money() {
        return user_money;
    }

    public void setUser_money(int user_money) {
        this.user_money = user_money;
    }

    public int getUserisvip() {
        return userisvip;
    }

    public void setUserisvip(int userisvip) {
        this.userisvip = userisvip;
    }

    public int getIsshowAd() {
        return isshowAd;
    }

    public void setIsshowAd(int isshowAd) {
        this.isshowAd = isshowAd;
    }

    public int getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(int nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    /**
     * Returns prevChapterId, the same field setLastChapterId writes.
     */
    public int getLastChapterId() {
        return prevChapterId;
    }

    /**
     * Stores into prevChapterId, so a value set here is what getLastChapterId returns.
     */
    public void setLastChapterId(int lastChapterId) {
        this.prevChapterId = lastChapterId;
    }

    public int getAllChapter() {
        return allChapter;
    }

    public void setAllChapter(int allChapter) {
        this.allChapter = allChapter;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_author() {
        return book_author;
    }

    public void setBook_author(String book_author) {
        this.book_author = book_author;
    }

    public int getBook_cid() {
        return book_cid;
    }

    public void setBook_cid(int book_cid) {
        this.book_cid = book_cid;
    }

    public String getBook_chap_name() {
        return book_chap_name;
    }

    public void setBook_chap_name(String book_chap_name) {
        this.book_chap_name = book_chap_name;
    }

    public String getBook_content() {
        return book_content;
    }

    public void setBook_content(String book_content) {
        this.book_content = book_content;
    }

    public int getBook_is_vip_free() {
        return book_is_vip_free;
    }

    public void setBook_is_vip_free(int book_is_vip_free) {
        this.book_is_vip_free = book_is_vip_free;
    }

    public int getBook_is_html() {
        return book_is_html;
    }

    public void setBook_is_html(int book_is_html) {
        this.book_is_html = book_is_html;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }
}

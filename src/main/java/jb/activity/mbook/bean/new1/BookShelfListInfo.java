package jb.activity.mbook.bean.new1;

import java.util.List;

/**
 * One page of the user's cloud shelf (a=bookshelfdown): the page number, the page count and the
 * books, their numbers given as text.
 */
public class BookShelfListInfo {
    private int current_page;
    private int total_page;
    private List<BookListBean> book_list;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<BookListBean> book_list) {
        this.book_list = book_list;
    }

    public static class BookListBean {
        private String bookid;
        private String book_name;
        private String book_cover;
        private String my_lastcid;
        private String ast_cid;
        private String char_index;
        private String update_time;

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

        public String getBook_cover() {
            return book_cover;
        }

        public void setBook_cover(String book_cover) {
            this.book_cover = book_cover;
        }

        public String getMy_lastcid() {
            return my_lastcid;
        }

        public void setMy_lastcid(String my_lastcid) {
            this.my_lastcid = my_lastcid;
        }

        public String getAst_cid() {
            return ast_cid;
        }

        public void setAst_cid(String ast_cid) {
            this.ast_cid = ast_cid;
        }

        public String getChar_index() {
            return char_index;
        }

        public void setChar_index(String char_index) {
            this.char_index = char_index;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }
}

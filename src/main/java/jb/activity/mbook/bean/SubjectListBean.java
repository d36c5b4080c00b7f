package jb.activity.mbook.bean;

import java.util.List;

/**
 * One page of the subject list (c=Subject&a=subjectList, read by fastjson): the subjects and how
 * many there are in all.
 */
public class SubjectListBean {
    public int total_book;
    public List<BookListBean> book_list;

    public int getTotal_book() {
        return total_book;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    /** A subject: its id, name, introduction, issue number and picture. */
    public static class BookListBean {
        public int subjectid;
        public String subjectname;
        public String detail;
        public int issue;
        public String imgsrc;

        public int getSubjectid() {
            return subjectid;
        }

        public String getSubjectname() {
            return subjectname;
        }

        public String getDetail() {
            return detail;
        }

        public int getIssue() {
            return issue;
        }

        public String getImgsrc() {
            return imgsrc;
        }
    }
}

/*
 * Keeps an in-memory list of shelf entries keyed by book id, each carrying a status, and persists
 * the whole list as JSON under "shelf_book_info". Callers chain the mutators, which return this,
 * and then call save to write the list. restore replaces the list from storage. addShelfItem and
 * updateShelfItem set status 1, deleteShelfItem sets -1 and the reset methods set 0, which
 * getShelfItems filters out.
 */
package jb.activity.mbook.dao;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

public class BookShelfDao {
   private static BookShelfDao dao;
   private List<BookShelfDao.ShelfItem> shelfItems = new ArrayList();

   public static BookShelfDao getInstance() {
      if(dao == null) {
         dao = new BookShelfDao();
      }

      return dao;
   }

   public void save() {
      if(this.shelfItems != null) {
         String data = JSON.toJSONString(this.shelfItems);
         PreferenceUtils.setDefaultString(BurnApp.getInstance(), "shelf_book_info", data);
      }
   }

   /**
    * Only a missing or empty stored string keeps the current list. Otherwise the parsed list
    * replaces it, so changes that were never saved are lost.
    */
   public void restore(Context context) {
      String data = PreferenceUtils.getStringByKey(context, "shelf_book_info");
      Logger.debug("ShelfDao restore=>" + data);
      if(!TextUtils.isEmpty(data)) {
         this.shelfItems = JSON.parseArray(data, BookShelfDao.ShelfItem.class);
         Logger.debug("ShelfDao restore=>" + this.shelfItems);
      }

   }

   /**
    * Does nothing if the book is not in the list, but still returns this for chaining.
    */
   public BookShelfDao resetShelfItem(long bookid) {
      BookShelfDao.ShelfItem item = this.getShelfItem(bookid);
      if(item != null) {
         item.status = 0;
      }

      return this;
   }

   /**
    * Sets status on the passed objects themselves. This affects the DAO only when they are the
    * same objects it holds, as the entries returned by getShelfItems are.
    */
   public BookShelfDao resetShelfItems(List<BookShelfDao.ShelfItem> items) {
      for(int i = 0; i < items.size(); ++i) {
         BookShelfDao.ShelfItem item = items.get(i);
         if(item != null) {
            item.status = 0;
         }
      }

      Logger.debug("ShelfDao to resetShelfItems=>" + this.shelfItems);
      return this;
   }

   /**
    * Appends without looking for an existing entry with the same bookid, so calling it twice for
    * one book leaves two entries. updateShelfItem checks first.
    */
   public BookShelfDao addShelfItem(long bookid) {
      BookShelfDao.ShelfItem item = new BookShelfDao.ShelfItem();
      item.status = 1;
      item.bookid = bookid;
      this.shelfItems.add(item);
      return this;
   }

   public BookShelfDao updateShelfItem(long bookid) {
      BookShelfDao.ShelfItem item = this.getShelfItem(bookid);
      if(item == null) {
         this.addShelfItem(bookid);
      } else {
         item.status = 1;
      }

      return this;
   }

   public BookShelfDao deleteAll() {
      this.shelfItems.clear();
      return this;
   }

   /**
    * Records a deletion as a status -1 entry rather than removing anything, and creates the entry
    * if it is absent. For example, deleting unknown book 7 adds {bookid:7 status:-1}, which
    * getShelfItems still returns.
    */
   public BookShelfDao deleteShelfItem(long bookid, long actaulBookid) {
      BookShelfDao.ShelfItem item = this.getShelfItem(bookid);
      if(item == null) {
         item = new BookShelfDao.ShelfItem();
         item.actaulBookid = actaulBookid;
         item.status = -1;
         item.bookid = bookid;
         this.shelfItems.add(item);
      } else {
         item.actaulBookid = actaulBookid;
         item.status = -1;
         item.bookid = bookid;
      }

      return this;
   }

   /**
    * Builds a new list of entries whose status is not 0, so both added (1) and deleted (-1)
    * entries come back. It returns null when nothing is stored, but an empty list when every entry
    * has been reset.
    */
   public List<BookShelfDao.ShelfItem> getShelfItems() {
      if(this.shelfItems != null && this.shelfItems.size() != 0) {
         ArrayList items = new ArrayList();

         for(int i = 0; i < this.shelfItems.size(); ++i) {
            BookShelfDao.ShelfItem item = this.shelfItems.get(i);
            if(item.status != 0) {
               items.add(item);
            }
         }

         return items;
      } else {
         return null;
      }
   }

   /**
    * Linear search that returns the first entry with a matching bookid, or null.
    */
   public BookShelfDao.ShelfItem getShelfItem(long bookid) {
      if(this.shelfItems != null && this.shelfItems.size() != 0) {
         for(int i = 0; i < this.shelfItems.size(); ++i) {
            BookShelfDao.ShelfItem item = this.shelfItems.get(i);
            if(item.bookid == bookid) {
               return item;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static class ShelfItem {
      public long actaulBookid;
      public long bookid;
      public int status;

      /**
       * Only bookid is compared, so two entries for the same book with different status or
       * actaulBookid are equal.
       */
      public boolean equals(Object o) {
         return o instanceof BookShelfDao.ShelfItem?((BookShelfDao.ShelfItem)o).bookid == this.bookid:super.equals(o);
      }

      public String toString() {
         return "{bookid:" + this.bookid + " status:" + this.status + "}";
      }
   }
}

/*
 * Process-wide singleton that wraps the default preferences. Its typed get and put helpers pass
 * straight through to PreferenceUtils, and it keeps two pieces of state stored as JSON. Per-book
 * directory lists live in dirMaps, and the whole map is written back on every saveDir. The start
 * configuration is loaded lazily through getConfigBean, which calls restore, and restore reloads
 * dirMaps as well.
 */
package jb.activity.mbook.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.bean.BurnConfigBean;
import jb.activity.mbook.bean.new1.Dir;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

public class AppModel {
   private static AppModel appModel;
   public BurnConfigBean configBean;
   public Map<String, List<Dir>> dirMaps = new HashMap();
   private Gson gson = new Gson();


   /**
    * On first use restore runs. It also reloads dirMaps from preferences, so entries put into
    * dirMaps before this call are replaced by the stored map when one exists.
    */
   public BurnConfigBean getConfigBean() {
      if(this.configBean == null) {
         this.restore();
         if(this.configBean == null) {
            this.configBean = new BurnConfigBean();
         }
      }

      return this.configBean;
   }

   /**
    * Not synchronized: the instance is created by whichever thread calls this first.
    */
   public static AppModel get() {
      if(appModel == null) {
         appModel = new AppModel();
      }

      return appModel;
   }

   AppModel() {}

   public void putString(String key, String val) {
      PreferenceUtils.setDefaultString(BurnApp.getInstance(), key, val);
   }

   public String getString(String key) {
      return PreferenceUtils.getStringByKey(BurnApp.getInstance(), key);
   }

   public int getInt(String key) {
      return PreferenceUtils.getDefaultInt(BurnApp.getInstance(), key, 0);
   }

   public void putInt(String key, int val) {
      PreferenceUtils.setDefaultInt(BurnApp.getInstance(), key, val);
   }

   public long getLong(String key) {
      return PreferenceUtils.getDefaultLong(BurnApp.getInstance(), key);
   }

   public void putLong(String key, long val) {
      PreferenceUtils.setDefaultLong(BurnApp.getInstance(), key, val);
   }

   /**
    * The entire map is serialized under the single key "dirMaps" on each call, so the cost grows
    * with the number of books held. A repeated bookid replaces the earlier list.
    */
   public void saveDir(String bookid, List<Dir> dir) {
      this.dirMaps.put(bookid, dir);
      PreferenceUtils.setDefaultString(BurnApp.getInstance(), "dirMaps", this.gson.toJson(this.dirMaps));
   }

   public void restore() {
      String string = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "dirMaps");
      // A missing or empty stored value leaves the current map as it is.
      if(!TextUtils.isEmpty(string)) {
         this.dirMaps = (Map)this.gson.<Map<String,List<Dir>>>fromJson(string, new TypeToken<HashMap<String,List<Dir>>>() {}.getType());
         Logger.debug(this.dirMaps);
      }

      String bannerBean = PreferenceUtils.getStringByKey(BurnApp.getInstance(), "huoshan_book_start_config");
      if(!TextUtils.isEmpty(bannerBean)) {
         this.configBean = this.gson.<BurnConfigBean>fromJson(bannerBean, BurnConfigBean.class);
         Logger.debug(bannerBean);
      }

      if(this.configBean == null) {
         this.configBean = new BurnConfigBean();
      }

      // Runs on every restore, including for a freshly created default bean, and then persists the
      // bean through its own save.
      this.configBean.updateDate();
      this.configBean.save();
   }
}

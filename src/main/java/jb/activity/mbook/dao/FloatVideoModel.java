/*
 * Decides how the reader offers rewarded videos and runs the request that unlocks a chapter after
 * one. A shared instance tracks a daily allowance, today's usage and two persisted flags, and
 * getFloatType folds these into one of four modes. requestData fetches chapter data on an io
 * thread. Back on the main thread it hands the data to the reading activity, counts a use and asks
 * for the chapters to be unlocked. Most actions take effect only while the held context is a
 * BookReadActivity.
 */
package jb.activity.mbook.dao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.SignUtil;
import com.obvino.util.ToastUtils;

import java.util.Date;
import java.util.HashMap;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.PreLoadVideoBean;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.ui.dialog.VideoSuccessDialog;
import jb.activity.mbook.utils.DateFormats;
import jb.activity.mbook.utils.log.Logger;

public class FloatVideoModel {
   /**
    * Modes returned by getFloatType: 100 while videos remain and the tip is remembered, 101 while
    * videos remain otherwise, 102 when none remain and window 2 was never clicked, and 103 when
    * none remain after it was.
    */
   public static final int FLOAT_TYPE_DIRECT = 100;
   public static final int FLOAT_TYPE_WINDOW_1 = 101;
   public static final int FLOAT_TYPE_WINDOW_2 = 102;
   public static final int FLOAT_TYPE_WINDOW_3 = 103;
   private String chapter_str;
   private boolean clickWindow2 = false;
   VideoSuccessDialog conDialog;
   private int dayTotalTime = 0;
   private int dayUseTime = 0;
   private Context mContext;
   /**
    * Shared instance. destroy clears it, so the next get rebuilds it and rereads the date and the
    * stored counts.
    */
   static FloatVideoModel model;
   private boolean rememberTip = false;
   private String today;


   public int getDayTotalTime() {
      return this.dayTotalTime;
   }

   public int getDayUseTime() {
      return this.dayUseTime;
   }

   public boolean isRememberTip() {
      return this.rememberTip;
   }

   /**
    * Only a BookReadActivity replaces the held context. Any other context is kept only when it
    * creates the instance, so a later call from elsewhere still points at the last reading
    * activity.
    */
   public static FloatVideoModel get(Context context) {
      if(model == null) {
         model = new FloatVideoModel(context);
      }

      if(context instanceof BookReadActivity) {
         model.mContext = context;
      }

      return model;
   }

   /**
    * Drops the activity reference together with the shared instance, so nothing keeps the reading
    * screen reachable after it closes.
    */
   public void destroy() {
      this.mContext = null;
      model = null;
   }

   FloatVideoModel(Context context) {
      this.mContext = context;
      this.init();
   }

   private void init() {
      // today is fixed at construction, so an instance that lives past midnight keeps counting
      // against the earlier day until it is rebuilt.
      this.today = DateFormats.formatCompactDate(new Date());
      long installTime = GlobalVar.INSTALL_DAY_TIMEMILLI;
      long currentTime = System.currentTimeMillis();
      Logger.debug("installTime:" + installTime);
      Logger.debug("currentTime:" + currentTime);
      long differTime = currentTime - installTime;
      // Whole days since install, counting from 1. For example, 30 hours after install gives
      // 108000000 / 86400000 = 1, plus 1 = day 2. A clock more than a day behind the install time
      // gives 0 or less and takes the allowance of 5.
      int installDay = (int)(differTime / 86400000L) + 1;
      Logger.debug("installDay:" + installDay);
      // During the first week after installation more videos are allowed per day
      if(installDay <= 7 && installDay > 0) {
         this.dayTotalTime = 10;
      } else {
         this.dayTotalTime = 5;
      }

      // Stored as "<date>_<count>"
      String dayUseTimeInfo = AppModel.get().getString("dayUseTime");
      // The date test uses contains, so a value saved on any other day resets the count to 0. The
      // count part goes through Integer.parseInt, which throws if it is not an integer.
      if(!TextUtils.isEmpty(dayUseTimeInfo) && dayUseTimeInfo.contains(this.today)) {
         String[] parts = dayUseTimeInfo.split("_");
         if(parts.length == 2) {
            this.dayUseTime = Integer.parseInt(parts[1]);
         } else {
            this.dayUseTime = 0;
         }
      } else {
         this.dayUseTime = 0;
      }

      int rememberTipValue = AppModel.get().getInt("rememberTip");
      this.clickWindow2 = AppModel.get().getInt("clickWindow2") == 1;
      this.rememberTip = rememberTipValue == 1;
   }

   /**
    * Stored as 1 or 0 under "rememberTip". While true, getFloatType returns FLOAT_TYPE_DIRECT as
    * long as videos remain.
    */
   public void remember(boolean rememberTip) {
      this.rememberTip = rememberTip;
      AppModel.get().putInt("rememberTip", this.rememberTip?1:0);
   }

   /**
    * This class only ever sets the flag, never clears it. After this call, mode 102 becomes 103.
    */
   public void clickWindow2() {
      this.clickWindow2 = true;
      AppModel.get().putInt("clickWindow2", 1);
   }

   /**
    * The arguments are not read. The count rises by one and is stored with today's date, for
    * example "<today>_3" after the third video, which init reads back on the same day.
    */
   public void videoCount(String bookid, String chapter_id) {
      ++this.dayUseTime;
      String rz = this.today + "_" + this.dayUseTime;
      AppModel.get().putString("dayUseTime", rz);
   }

   /**
    * Asks the page view of the held reading activity to act. With any other context, or when there
    * is no page view, nothing happens.
    */
   public void toSubscribe() {
      if(this.mContext instanceof BookReadActivity && this.mContext instanceof BookReadActivity) {
         BookReadActivity activity = (BookReadActivity)this.mContext;
         if(activity.getReadController().getPageView() != null) {
            activity.getReadController().getPageView().onPaySetupChecked();
         }

      }
   }

   public void toRecharge() {
      if(this.mContext instanceof BookReadActivity && this.mContext instanceof BookReadActivity) {
         BookReadActivity activity = (BookReadActivity)this.mContext;
         if(activity.getReadController().getPageView() != null) {
            activity.getReadController().getPageView().showRecharge();
         }

      }
   }

   /**
    * One dialog is reused, bound to the context that was held at its first show, and it closes
    * itself after 1.5 seconds if still open. new Handler() binds to the calling thread's Looper,
    * so this must run on such a thread.
    */
   public void showCongratulationDialog() {
      if(this.conDialog == null) {
         this.conDialog = new VideoSuccessDialog(this.mContext);
      }

      this.conDialog.show();
      (new Handler()).postDelayed(new Runnable() {
         public void run() {
            if(FloatVideoModel.this.conDialog.isShowing()) {
               FloatVideoModel.this.conDialog.dismiss();
            }

         }
      }, 1500L);
   }

   public int getFloatType() {
      // Remaining = dayTotalTime - dayUseTime. For example, total 5 and used 3 leaves 2 > 0,
      // giving DIRECT or WINDOW_1 depending on rememberTip. Used 5 leaves 0, giving WINDOW_2 until
      // clickWindow2 has been called, then WINDOW_3.
      return this.dayTotalTime - this.dayUseTime > 0?(this.rememberTip?FLOAT_TYPE_DIRECT:FLOAT_TYPE_WINDOW_1):(!this.clickWindow2?FLOAT_TYPE_WINDOW_2:FLOAT_TYPE_WINDOW_3);
   }

   public void requestData(final String bookid, final String cid) {
      // Loading is shown first. Each result and error path hides it again when the context is a
      // reading activity.
      if(this.mContext instanceof BookReadActivity) {
         ((BookReadActivity)this.mContext).showLoading();
      }

      Observable.create(new ObservableOnSubscribe<PreLoadVideoBean>() {
         @Override
         public void subscribe(ObservableEmitter<PreLoadVideoBean> emitter) throws Exception {
            // getPreloadVideos returns its result directly, so the request and its retry block
            // this io thread, not the main thread.
            Api api = (new BaseHttp()).sync().create(Api.class);

            try {
               // The signature input joins bookid, cid, getGGNum() and a fixed suffix, so changing
               // any of the first three needs a new signature.
               String sign = SignUtil.sign(bookid + cid + GlobalVar.getGGNum() + "SIGN_SALT_PLACEHOLDER", true);
               HashMap<String, String> map = HttpManager.commonParams();
               map.put("bookid", bookid);
               map.put("chapter_id", cid);
               map.put("num", "5");
               map.put("signature", sign);
               int retries = 2;
               PreLoadVideoBean bean = null;
               boolean success = false;

               // Tries the request up to twice until the server reports success
               while(!success && retries > 0) {
                  // If both attempts return a nonzero status, the last bean is still emitted, and
                  // the main-thread consumer shows the failure toast. Any exception goes to
                  // onError instead.
                  --retries;
                  bean = api.getPreloadVideos(map);
                  if(bean.getStatus_code() == 0) {
                     success = true;
                  }
               }

               Logger.debug(bean);
               emitter.onNext(bean);
               emitter.onComplete();
            } catch (Exception e) {
               emitter.onError(e);
            }

         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<PreLoadVideoBean>() {
         public void accept(PreLoadVideoBean bean) throws Exception {
            // On status 0 the chapter string goes to the read controller. The use is counted and
            // unlocking requested only while the activity's banner is visible. Otherwise a failure
            // toast shows and nothing is counted.
            if(bean.getStatus_code() == 0) {
               FloatVideoModel.this.chapter_str = bean.data;
               if(FloatVideoModel.this.mContext instanceof BookReadActivity) {
                  ((BookReadActivity)FloatVideoModel.this.mContext).hideLoading();
                  if(((BookReadActivity)FloatVideoModel.this.mContext).getReadController().getPageView() != null) {
                     ((BookReadActivity)FloatVideoModel.this.mContext).getReadController().setChapterStr(FloatVideoModel.this.chapter_str);
                  }

                  if(FloatVideoModel.this.mContext instanceof BookReadActivity) {
                     BookReadActivity activity = (BookReadActivity)FloatVideoModel.this.mContext;
                     if(activity != null) {
                        if(activity.isBannerVisible()) {
                           FloatVideoModel.this.videoCount(bookid, cid);
                           ((BookReadActivity)FloatVideoModel.this.mContext).getReadController().requestUnlockChapters(bookid, cid);
                        } else {
                           ToastUtils.showShortToastResource(FloatVideoModel.this.mContext, R.string.watch_video_fail);
                        }
                     }
                  }
               }

               Logger.debug("chapter_str:" + FloatVideoModel.this.chapter_str);
            } else {
               // A nonzero status after both attempts hides loading and shows the video_tip_9
               // message.
               if(FloatVideoModel.this.mContext instanceof BookReadActivity) {
                  ((BookReadActivity)FloatVideoModel.this.mContext).hideLoading();
               }
               ToastUtils.showShortToast(FloatVideoModel.this.mContext, FloatVideoModel.this.mContext.getString(R.string.video_tip_9));
            }

         }
      }, new io.reactivex.functions.Consumer<Throwable>() {
         // Errors only hide loading and log; the user sees no message.
         public void accept(Throwable throwable) throws Exception {
            if(FloatVideoModel.this.mContext instanceof BookReadActivity) {
               ((BookReadActivity)FloatVideoModel.this.mContext).hideLoading();
            }

            Logger.error(String.valueOf(throwable));
         }
      });
   }
}

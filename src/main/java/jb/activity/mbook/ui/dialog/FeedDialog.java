/*
 * Shows a centred rating dialog and routes the user by score. Moving the rating bar stores a
 * whole-number rating. Submit dismisses the dialog, then sends a rating of 4 or more to this app's
 * Play Store page through openMarket; any lower rating opens FeedBackActivity. shouldShow passes
 * the time stored under "feed"/"day" to isShownToday, and that method also rewrites the stored
 * time. A caller can therefore use shouldShow to limit the dialog to once per calendar week.
 */
package jb.activity.mbook.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.Calendar;
import java.util.Date;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.utils.PreferenceUtils;

public class FeedDialog extends Dialog {
	private Context context;
	private AppCompatRatingBar ratingBar;
	private ViewGroup rootView;
	private ImageView closeView;
	private Button submitButton;
	/**
	 * Defaults to 0, so submitting without touching the bar leads to the feedback screen.
	 */
	private int rating;
	
	public FeedDialog(@NonNull Context context) {
		super(context, R.style.dialog_tran);
		this.context = context;
		setCanceledOnTouchOutside(true);
		
		initView();
	}
	
	private void initView() {
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mvp_dialog_feed, null);
		ratingBar = (AppCompatRatingBar) rootView.findViewById(R.id.popup_ratingbar);
		closeView = (ImageView) rootView.findViewById(R.id.iv_banner_close);
		submitButton = (Button) rootView.findViewById(R.id.bt_dialog_feed);
		
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootView);
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float ratingf, boolean b) {
				// The cast truncates, so a half-star value of 3.5 becomes 3 and leads to feedback
				// rather than the store.
				rating = (int) ratingf;
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so it is already closing when the next screen
				// starts.
				dismiss();
				if (rating >= 4) {
					openMarket(context, context.getPackageName());
				} else {
					Intent intent = new Intent();
					intent.setClass(context, FeedBackActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * 本周内已记录过则返回真；否则记录当前时间并返回假
	 */
	public boolean shouldShow() {
		return isShownToday(PreferenceUtils.getLongPref(context, "feed", "day"));
	}
	
	/**
	 * @param packageName 包名
	 */
	public static void openMarket(Context context, String packageName) {
		try {
			// An empty or null package name returns without launching anything.
			if(TextUtils.isEmpty(packageName)){
				return;
			}
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// The intent is limited to the Play Store app. If that app is absent, startActivity
			// throws and the empty catch block swallows the error, so nothing opens.
			goToMarket.setPackage("com.android.vending");
			// NEW_TASK lets this start from a context that is not an Activity.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Calendar.WEEK_OF_YEAR is compared, using the default locale's week start, and the two times
	 * must also lie less than eight days apart so a matching week of another year does not count. The stored
	 * time is kept within a week and replaced only when the week differs.
	 */
	private boolean isShownToday(long flag) {
		long now = System.currentTimeMillis();
		Calendar cal_today = Calendar.getInstance();
		Calendar cal_will = Calendar.getInstance();
		// A stored value of 0 counts as never shown: the current time is recorded and false is
		// returned, so the first check never blocks the dialog.
		if (flag == 0) {
			PreferenceUtils.setLongPref(context, "feed", "day", now);
			return false;
		}
		
		cal_today.setTime(new Date(now));
		cal_will.setTime(new Date(flag));
		// Example: a stored time three days ago in the same week number gives true. A stored time
		// with the same week number a year earlier fails the 8-day bound.
		if (cal_today.get(Calendar.WEEK_OF_YEAR) == cal_will.get(Calendar.WEEK_OF_YEAR)
				&& Math.abs(now - flag) < 8L * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			// After this write, later checks in the same week return true.
			PreferenceUtils.setLongPref(context, "feed", "day", now);
			return false;
		}
	}
	
}

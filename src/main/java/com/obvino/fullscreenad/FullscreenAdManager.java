/*
 * Decides whether a full-screen ad may appear and shows it. onResult saves ad JSON from the server
 * in local settings, and tryShow later reloads it and runs the checks in canShow. tryShow then
 * builds an AdDialog, records the show count and time, and locks. The lock stays set until the
 * dialog is dismissed, so calls made in the meantime return false. getInstance shares one
 * instance.
 */
package com.obvino.fullscreenad;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.AppUtils;
import com.obvino.util.ImageLoader;

import java.util.Calendar;

import jb.activity.mbook.R;

import org.json.JSONException;

public class FullscreenAdManager implements ResultCallback {

	private boolean adShown = false;
	private static FullscreenAdManager instance;
	/**
	 * This is set after an ad is shown and cleared by AdDialog.dismiss or a failed attempt;
	 * tryShow refuses while it is set.
	 */
	private boolean locked = false;

	/**
	 * This holds the time of the first type 3 check in this process and is kept in memory only.
	 */
	private long firstShowTime = 0;

	private FullscreenAdManager() {

	}

	public static FullscreenAdManager getInstance() {
		if (instance == null) {
			instance = new FullscreenAdManager();
		}
		return instance;
	}

	@Override
	public void onNoNetwork(ApiRequest request) {
	}

	@Override
	public void onSuccess(ApiRequest request) {
		this.onNoNetwork(request);
	}

	@Override
	public void onError(ApiRequest request) {
	}

	@Override
	public void onResult(ApiRequest request, BaseControl data) {
		if (data == null) {
			return;
		}

		// The result is cast to NamedControl, and its text is the ad JSON that loadAdData checks
		// and saves.
		NamedControl namedControl = (NamedControl) data;
		if (namedControl != null && namedControl.getText() != null) {
			loadAdData(namedControl.getText());
			adShown = true;
		}
	}

	/**
	 * 根据广告数据信息判断是否应该显示广告
	 */
	private boolean canShow(AdInfo adInfo, int type) {
		if (adInfo == null) {
			// 如果没有广告，那么不显示
			return false;
		}
		
		// 位置固定设为123，下面的位置限制因此不生效
		adInfo.setPosition(123);
		if(adInfo.getPosition() != 123) {
			if ((adInfo.getPosition() == 1 && type != 1)
					|| (adInfo.getPosition() == 2 && type != 2)
					|| (adInfo.getPosition() == 3 && type != 3)
					|| (adInfo.getPosition() == 12 && type != 1 && type != 2)
					|| (adInfo.getPosition() == 13 && type != 1 && type != 3)
					|| (adInfo.getPosition() == 23 && type != 2 && type != 3)) {
				return false;
			}
		}
		
		int alreadyShown = LocalSettings.getInstance()
				.getInt(LocalSettings.fullscreenAdShowCountPrefix + adInfo.getId(),
						0);

		// A showcount of 3 allows three shows, and a showcount of 0 never shows the ad.
		if (alreadyShown >= adInfo.getShowCount()) {
			return false;
		}
		
		// The current time is formatted and reparsed with the same pattern as the ad window, which
		// drops milliseconds.
		String currentTimeText = AppUtils
				.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
		// Types 1 and 2 share the "_12" key and type 3 uses "_3", so the 24-hour spacing is
		// tracked per slot.
		String lastShowTimeText = LocalSettings
				.getInstance()
				.getString(
						"fullscreen_ad_showtime" + adInfo.getId() + "_"
								+ (type == 3 ? 3 : 12),
						"");
		
		Calendar currentTime = AppUtils.parseDate(currentTimeText,
				"yyyy-MM-dd HH:mm:ss");
		if (currentTime != null && adInfo.getStartTime() != null
				&& adInfo.getEndTime() != null
				&& currentTime.after(adInfo.getStartTime())
				&& currentTime.before(adInfo.getEndTime())) {
		} else {
			return false;
		}

		// 如果有上次的展示时间，那么 与当前时间相差24小时以上
		if (lastShowTimeText != null && !lastShowTimeText.equals("")) {
			Calendar lastShowTime = AppUtils.parseDate(lastShowTimeText,
					"yyyy-MM-dd HH:mm:ss");
			// 24 × 60 × 60 × 1000 = 86,400,000 ms, so a show at 10:00 blocks the same slot until
			// 10:00 the next day.
			if (currentTime.getTimeInMillis() - lastShowTime.getTimeInMillis() < 24l * 60 * 60 * 1000) {
				return false;
			}
		}

		// 如果类型是3，那么首次检查满10分钟后才可以展示
		if (type == 3) {
			if (firstShowTime == 0) {
				firstShowTime = currentTime.getTimeInMillis();
			}
			// 600,000 ms is ten minutes. The first call only records the time, so a type 3 ad
			// appears only on a check at least ten minutes later.
			if (currentTime.getTimeInMillis() - firstShowTime < 60 * 10 * 1000) {
				return false;
			}
		}

		String imagePath;
		if (type == 3) {
			imagePath = adInfo.getCoverUrl();
		} else {
			imagePath = adInfo.getImageUrl();
		}

		if (imagePath == null || imagePath.equals("")) {
			// 如果图片路径为空，那么不显示广告
			return false;
		}

		// 图片依然未准备好
		if (ImageLoader.getInstance().getCachedBitmap(imagePath) == null
				&& ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, imagePath) == null) {
			// 那么本次不显示了，先加载图片
			ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, imagePath, null);
			// Starting the download here lets a later call find the image in memory or on disk.
			return false;
		}

		return true;
	}

	public synchronized boolean tryShow(BaseActivity activity, int type) {
		if (this.locked) {
			return false;
		}

		String path;
		AdDialog dialog;
		// Passing null reads the stored JSON instead of saving new data.
		AdInfo adInfo = loadAdData((String) null);
		if (!canShow(adInfo, type)) {
			setLocked(false);
			
			return false;
		}

		if (type == 2) {
			path = adInfo.getCoverUrl();
			dialog = new AdDialog(activity, R.style.dialog_tran);
		} else {
			path = adInfo.getImageUrl();
			dialog = new AdDialog(activity, R.style.dialog_not_dim);
		}

		boolean showed = dialog.bindAd(adInfo, type);
		if (!showed) {
			setLocked(false);

			return false;
		}

		// GIFs are shown by AdDialog.onLoaded once their frames load. The isFinishing check keeps
		// a window from opening over a closing activity.
		if (path != null && !path.endsWith("gif") && !path.endsWith("GIF")) {
			if (!activity.isFinishing()) {
				dialog.show();
			}
		} else {
			// gif等待完成后展示
		}

		// 广告展示记录
		int showedCount = LocalSettings.getInstance().getInt(
				LocalSettings.fullscreenAdShowCountPrefix + adInfo.getId(), 0);
		// The count and time are recorded as soon as the dialog is bound, even before a GIF has
		// appeared.
		LocalSettings.getInstance().putInt(
				LocalSettings.fullscreenAdShowCountPrefix + adInfo.getId(),
				showedCount + 1);
		LocalSettings.getInstance().putString(
				"fullscreen_ad_showtime" + adInfo.getId() + "_"
						+ (type == 3 ? 3 : 12),
				AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));

		setLocked(true);

		return true;
	}

	private synchronized AdInfo loadAdData(String jsonText) {
		AdInfo adInfo = null;
		// With no text, the stored ad is parsed and returned. With text, the JSON is only checked,
		// saved if valid, and null is returned.
		if (jsonText == null || jsonText.equals("")) {
			jsonText = LocalSettings.getInstance().getString("fullscreen_ad_data", "");
			if (jsonText != null && !jsonText.equals("")) {
				try {
					adInfo = new AdInfo(jsonText.getBytes());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 保存到本地，当重启程序时
			try {
				// The parsed object is discarded, because construction only proves the JSON
				// parses, so invalid data never replaces the stored ad.
				new AdInfo(jsonText.getBytes());
				LocalSettings.getInstance().putString("fullscreen_ad_data", jsonText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adInfo;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}

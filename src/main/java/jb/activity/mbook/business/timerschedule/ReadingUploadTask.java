/*
 * Reports reading time each time the timer fires. run works out readDuration from the stored
 * counter and sends it with a sign in a GET request. The callbacks then update the counters and
 * write a record "time_total_flag" to preferences, keyed by the user number. On reload, a true
 * flag clears the counters before the next upload. A JSON reply gives weekReadTime and may carry
 * popup records. These are stored through BookManager, and the first one not yet shown opens in
 * InformActivity once its image loads. cancel adds the whole minutes since startTime to the
 * counter and saves it, so the next task picks it up in loadRecord.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.HttpRequest.HttpMethod;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;
import com.obvino.util.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告阅读时长的定时器任务
 */

public class ReadingUploadTask extends TimerTask implements ResultCallback, ImageLoader.ImageLoadListener {

	public String bookId;
	private Context context;

	private long lastRunTime = 0L;
	// 当前阅读时长
	private int readDuration = 0;
	// 上次任务时间
	private long lastUploadTime = 0L;
	// 上一次任务累计时长
	private long accumulatedDuration = 0L;
	// 上一次请求是否完成
	private boolean resetPending = false;


	private int weekReadTime;// 当前周阅读时长

	// request
	private HttpRequest request;
	// 浮层控件
	private List<PopupWindowInfo> popupList;
	private PopupWindowInfo popupInfo;
	private ImageLoader helper;
	private ReadingTaskCallback callback;
	private String ggNum = "guest";
	private long startTime;// 任务被创建时间，利用任务有效的时长

	public ReadingUploadTask(Context context) {
		this.context = context;
		this.popupList = new ArrayList<PopupWindowInfo>();
		this.helper = ExecutorImageLoader.getInstance();
		this.startTime = System.currentTimeMillis();
		loadRecord();// 从本地获取阅读时长记录
	}

	public String encodeRecord(long firstExeTime,
			long accumulatedExeTime, boolean isSend) {
		// Example: encodeRecord(1000, 5, false) gives "1000_5_false", the three parts loadRecord
		// reads back.
		String encodeTime = new StringBuffer().append(firstExeTime).append("_")
				.append(accumulatedExeTime).append("_")
				.append(isSend).toString();
		return encodeTime;
	}

	public String[] decodeRecord(String record) {
		if (record != null) {
			return record.split("_");
		}
		return null;
	}

	public void loadRecord() {
		ggNum = GlobalVar.getGGNum();
		if (!TextUtils.isEmpty(ggNum)) {
			String record = PreferenceUtils.getScheduleRecord(context, ggNum);

			if (!TextUtils.isEmpty(record)) {
				String[] data = decodeRecord(record);
				// The stored record must have three parts as encodeRecord writes them; fewer parts
				// throw ArrayIndexOutOfBoundsException, and non-numeric ones throw
				// NumberFormatException.
				lastUploadTime = Long.valueOf(data[0]);
				accumulatedDuration = Long.valueOf(data[1]);
				resetPending = Boolean.valueOf(data[2]);
			}
		}
	}

	@Override
	public void run() {
		// 判断是否可以重置本地存储信息
		if (resetPending) {
			// resetPending is true after a successful reply, or after loading a record saved with
			// a true flag, so the counters start again from zero.
			lastUploadTime = 0;
			accumulatedDuration = 0;
			resetPending = false;
		}
		// 上传阅读时长不足记录 + 当前阅读时长
		readDuration = (int) (accumulatedDuration + 2L);
		// 上传阅读时长,为上一次阅读时长记录和定时器的执行记录和
		Log.e("Reading", "执行上传任务 : 总阅读时长 = " + readDuration);
		// readDuration is the stored counter plus 2, e.g. a counter of 3 sends 5.
		uploadDuration();// 向服务器上传阅读时长

	}

	@Override
	public boolean cancel() {

		long contTime = System.currentTimeMillis();
		// Integer division counts only whole minutes, so 90 seconds adds 1.
		long diff = (contTime - startTime) / (1000 * 60);
		// 记录累计时长
		accumulatedDuration += diff;
		// 记录阅读时长记录
		String record = encodeRecord(contTime,
				accumulatedDuration, false);
		// Saved with a false flag, so the next task keeps adding to this counter instead of
		// clearing it.
		PreferenceUtils.setScheduleRecord(context, ggNum, record);

		callback = null;
		// The callback is cleared before the TimerTask itself is cancelled.
		return super.cancel();
	}

	// 统计上传阅读时长
	private void uploadDuration() {

		// A new request is built for each run, so each one carries that run's readDuration and
		// sign.
		request = new HttpRequest();
		request.setMethod(HttpMethod.GET);
		// 解析方式
		request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);

		request.addParam("c", "Api");
		request.addParam("m", "home");
		request.addParam("a", "experienceup");
		request.addParam("read_duration", readDuration);

		// buildSign reads readDuration, so it must be set first, as run does.
		request.addParam("sign", buildSign());
		request.addParam("bookid", bookId);
		// 设置监听的接口
		request.setCallback(ReadingUploadTask.this);

		Log.e("Reading", "统计阅读时长>>>>url : " + request.buildUrl());
		request.start();
	}

	// ---------显示浮层and加载图片-----------

	private void showPopup(final PopupWindowInfo popup, Bitmap bitmap) {
		Bitmap bitmapIn = bitmap;
		PopupWindowInfo popupIn = popup;

		if (popupIn != null && bitmapIn != null) {
			// Nothing opens if InformActivity is already in front, so the same popup is not
			// stacked.
			boolean isRunning = isActivityRunning("InformActivity");
			if (!isRunning) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmapIn.compress(Bitmap.CompressFormat.PNG, 100, baos);

				Intent intent = new Intent(context, InformActivity.class);
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putByteArray("bitmapByte", baos.toByteArray());
				bundle.putParcelable("WINDOW_INFO", popupIn);

				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		}
	}

	/**
	 * Keeps the pop records (a JSON array of PopupWindowInfo, as the sign-in reply sends them) and
	 * loads the picture of the first one not yet shown; onImageLoaded then shows it.
	 */
	private void showNextPopup(String popInfo) throws JSONException {
		if (TextUtils.isEmpty(popInfo)) {
			return;
		}
		JSONArray array = new JSONArray(popInfo);
		// Only the records from the latest reply are passed to addPopups.
		popupList.clear();
		for (int i = 0; i < array.length(); i++) {
			popupList.add(new PopupWindowInfo(array.getJSONObject(i)));
		}
		BookManager.getInstance().addPopups(popupList);
		List<PopupWindowInfo> unshown = BookManager.getInstance().getUnshownPopups();
		if (unshown.size() > 0) {
			popupInfo = unshown.get(0);
			// a picture already in memory comes back at once, without the listener
			Bitmap bitmap = helper.loadImage(GlobalVar.bookCoverPath, popupInfo.getImageSrc(), this);
			if (bitmap != null) {
				onImageLoaded(bitmap, popupInfo.getImageSrc());
			}
		}
	}

	// ---------Listener的接口-----------
	@Override
	public void onNoNetwork(ApiRequest req) {
		// The failed upload is saved with a false flag, so the next task does not clear it.
		String record = encodeRecord(lastUploadTime,
				readDuration, false);
		boolean isSuccess = PreferenceUtils
				.setScheduleRecord(context, ggNum, record);
		// Example: readDuration 5 becomes the counter, so the next run sends 7.
		accumulatedDuration = readDuration;
		Log.e("Reading", "无网络状态,记录本地 : 上一次任务执行时间 = " + accumulatedDuration
				+ " ; 上一次阅读时长 = " + readDuration + " ; 是否本地记录成功 = "
				+ isSuccess);
	}

	@Override
	public void onResult(ApiRequest req, BaseControl control) {
		if (null == control) {
		} else {
			// A null control, or one that is not a NamedControl, changes nothing.
			if (control instanceof NamedControl) {

				NamedControl namedControl = (NamedControl) control;
				try {
					Log.e("Reading", "统计阅读时长 结果>>>>" + namedControl.getText());
					JSONObject object = new JSONObject(namedControl.getText());
					// A missing weekReadTime throws JSONException here, and then none of the
					// record updates below happen.
					weekReadTime = object.getInt("weekReadTime");

					// 记录此时时间给下一任务，本地存储重置
					String record = encodeRecord(lastUploadTime,
							readDuration, true);
					// The true flag makes a task that loads this record later clear its counters
					// on its first run.
					PreferenceUtils.setScheduleRecord(context, ggNum, record);
					// Resetting startTime makes cancel count only the minutes after this upload.
					lastUploadTime = System.currentTimeMillis();
					startTime = lastUploadTime;
					accumulatedDuration = 0;
					resetPending = true;
					// 浮层: the pop records the reply carries are kept, and the first not yet shown opens
					showNextPopup(object.optString("popInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public int getWeekReadTime() {
		return weekReadTime;
	}

	@Override
	public void onSuccess(ApiRequest req) {
		int errorCode = req.getStatusCode();
		// Only 200 and 204 count as success; any other code saves the duration with a false flag.
		if (errorCode != 204
				&& errorCode != 200) {
			String record = encodeRecord(lastUploadTime,
					readDuration, false);
			boolean isSuccess = PreferenceUtils.setScheduleRecord(context,
					ggNum, record);
			Log.e("Reading", "上传错误,记录本地 : 上一次任务执行时间 = " + lastUploadTime
					+ " ; 上一次阅读时长 = " + readDuration + " ; 是否本地记录成功 = "
					+ isSuccess + " ; 错误状态码 = " + errorCode);
		}
		// These updates run for every status code, so the counter becomes the value just sent.
		lastUploadTime = System.currentTimeMillis();
		startTime = lastUploadTime;
		accumulatedDuration = readDuration;

	}

	@Override
	public void onError(ApiRequest req) {

	}

	// -------------for sign---------------
	public String buildSign() {
		String curGGNum = GlobalVar.getGGNum();
		// The user number is read again from GlobalVar rather than taken from the ggNum field; if
		// encoding fails, the sign is null.
		String signStr = "Android" + curGGNum + readDuration;

		String signKeyStr;
		try {
			signKeyStr = SignUtil.sign(signStr, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			signKeyStr = null;
		}
		return signKeyStr;
	}

	/**
	 * 判断className对应的界面是否在前台运行
	 */
	public boolean isActivityRunning(String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task's top activity is checked.
		List<RunningTaskInfo> info = activityManager.getRunningTasks(1);
		String activityName = null;
		if (info != null && !info.isEmpty() && info.get(0).topActivity != null) {
			String topName = info.get(0).topActivity.getClassName();
			// Keeps the simple class name, e.g. "a.b.InformActivity" becomes "InformActivity"; a
			// name with no dot stays whole.
			activityName = topName.substring(topName.lastIndexOf('.') + 1);
		}
		if (activityName == null) {
			return false;
		}
		if (activityName.equals(className)) {
			return true;
		}
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (bitmap != null && popupInfo != null) {
			// The popup is saved with show set to 1 before it is displayed.
			popupInfo.setShow(1);
			BookManager.getInstance().updatePopup(popupInfo);
		}
		// Called even when the bitmap is null; showPopup then does nothing.
		showPopup(popupInfo, bitmap);

	}

	public void setCallback(ReadingTaskCallback callback) {
		this.callback = callback;
	}

	public interface ReadingTaskCallback {

	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	public int uploadState = 0;
}

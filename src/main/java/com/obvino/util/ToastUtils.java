/*
 * Shows toasts through one shared static Toast, so a new message replaces the text and duration of
 * the current one instead of queueing another. showToastWithGravity instead builds a fresh Toast
 * on each call. The text-based methods also log each message at error level under the tag "ads".
 */
package com.obvino.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastUtils {

	private static Toast toast;

	/**
	 * 显示带有指定长度的toast
	 * 
	 * @param msg
	 *            显示的信息内容
	 * @param duration
	 *            指定的显示时长
	 */
	public static void showToast(Context context, CharSequence msg, int duration) {
		// Only the first call creates the shared Toast; later calls reuse it and ignore the
		// context they are given.
		if (toast == null) {
			// The application Context is kept by the shared Toast for all later calls.
			toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
		Log.e("ads", "msg:"+msg);
	}

	public static void showLongToast(Context context, CharSequence msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, CharSequence msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示带有指定长度的Toast
	 * 
	 * @param resourceId
	 *            指定的toast显示的文本内容
	 * @param duration
	 *            指定的toast的显示时长
	 */
	public static void showToastResource(Context context, int resourceId, int duration) {
		if (toast == null) {
			// Resource ids follow the same create-once, update-later reuse as showToast.
			toast = Toast.makeText(context.getApplicationContext(), resourceId, duration);
		} else {
			toast.setText(resourceId);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public static void showToastWithGravity(Context context, CharSequence msg, int duration, int position)
	{
		Toast display = Toast.makeText(context, msg, duration);
		// Gravity takes Gravity constants with zero offsets, e.g. Gravity.CENTER places the toast
		// in the middle of the screen.
		display.setGravity(position, 0, 0);
		display.show();
		Log.e("ads", "msg:"+msg);
	}
	
	public static void showLongToastResource(Context context, int resourceId) {
		showToastResource(context, resourceId, Toast.LENGTH_LONG);
	}

	public static void showShortToastResource(Context context, int resourceId) {
		showToastResource(context, resourceId, Toast.LENGTH_SHORT);
	}
}

/*
 * Guards a payment call with a running flag and reports completion to the caller's Handler. The
 * static helpers scan installed packages for the payment client's package name at version code 37
 * or later. startPay refuses a second call while running. Otherwise a background thread clears the
 * flag, unbinds the ServiceConnection and sends a Message whose what is the caller's myWhat. If
 * that throws, the same what is sent with the exception text in obj.
 */
package com.jb.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;

/**
 * 支付交互辅助类
 *
 */
public class MobileSecurePayHelper {
	// 安全支付服务名称
	static String SERVICE_NAME = "MobileSecurePayer";

	private ServiceConnection connection;

	Integer lock;
	boolean running;
	Activity activity;

	public MobileSecurePayHelper() {
		lock = 0;
		running = false;
		activity = null;
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				// Wakes a thread waiting on lock once the service connects.
				synchronized (lock) {
					lock.notify();
				}
			}
			public void onServiceDisconnected(ComponentName className) {}
		};
	}

	/**
	 * 检查应用列表中是否安装了版本不低于37的支付宝客户端
	 * 
	 * @param packages APP所安装的应用列表
	 * @return true 已安装，且版本可用
	 *         false 未安装或版本太老
	 */
	public static boolean hasAlipayVersion(List<PackageInfo> packages) {
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo pkg = packages.get(i);
			// The name is matched case-insensitively. An older version of the same package does
			// not end the scan; the first qualifying entry returns true.
			if (pkg.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
				if (pkg.versionCode >= 37)
					return true;
			}
		}
		return false;
	}

	/**
	 * 检查是否安全支付服务
	 * 
	 * @param context需要使用Context
	 * @return true 安装；false未安装
	 */
	public static boolean isAlipayInstalled(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		return hasAlipayVersion(packages);
	}

	/**
	 * 发起支付，先检查支付宝客户端，再开新线程解绑服务并通知调用者
	 * 
	 * @param info 交易信息内容
	 * @param callback 回调函数
	 * @param myWhat 回调时的标志，由调用者设置
	 * @param activity 需要使用context
	 */
	public boolean startPay(final String info, final Handler callback, final int myWhat, Activity activity) {
		// A second call returns false until the worker thread has cleared running.
		if (running)
			return false;
		else
			running = true;
		this.activity = activity;
		isAlipayInstalled(this.activity);

		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (lock) {
					}
					running = false;
					activity.getApplicationContext().unbindService(connection);
					// 通知调用者
					Message msg = new Message();
					msg.what = myWhat;
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = myWhat;
					// Callers tell the outcomes apart by obj, which is null on success and the
					// exception string on failure.
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}
			}
		}).start();
		return true;
	}

}

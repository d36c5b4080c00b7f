/*
 * Gives page objects a common base without using Android's Fragment class. It keeps the owning
 * BaseActivity, the page's root view and a typed data value, and supplies helpers for views,
 * dialogs, toasts and network checks. Subclasses build rootView themselves and override the empty
 * lifecycle, key and skin hooks. When a page becomes visible and no user is logged in, onVisible
 * sends a login request whose JSON reply fills UserModel and GlobalVar on the UI thread.
 */
package com.obvino.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ToastUtils;
import com.obvino.view.HorizonScrollLayout;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.utils.log.Logger;

import com.obvino.http.NetworkType;

public class BaseFragment<T> implements KeyEvent.Callback, HorizonScrollLayout.ScrollListener
{
	protected BaseActivity activity;

	protected View rootView;
	public T data;

	protected View findViewById(int id)
	{
		// Returns null until a subclass assigns rootView.
		if (rootView == null)
			return null;

		return rootView.findViewById(id);
	}

	public View getRootView()
	{
		return rootView;
	}

	public void showDialogById(int which)
	{
		activity.showDialog(which);
	}

	public void showStatus(int which)
	{
		// Precondition: activity must be a BookFragmentActivity, since any other type makes this
		// cast throw before the null check.
		BookFragmentActivity bka = (BookFragmentActivity) activity;
		if (bka != null)
		{
			bka.showDialog(which);
		}
	}

	public boolean checkNetwork(boolean showTipIfNoNet)
	{
		// A network type of -1 is taken as no connection.
		boolean connected = NetworkType.getType(activity) != -1;
		if (showTipIfNoNet && !connected)
		{
			ToastUtils.showShortToast(activity, activity.getString(R.string.net_error_tip));
		}

		return connected;
	}

	public void showMessage(String txt)
	{
		if (TextUtils.isEmpty(txt))
			return;
		ToastUtils.showShortToast(activity, txt);
	}

	public BaseFragment(BaseActivity act)
	{
		activity = act;
	}

	/**
	 * parent is not used here; a subclass attaches rootView to it itself, as BookShelfFragment
	 * does.
	 */
	public BaseFragment(BaseActivity act, ViewGroup parent)
	{
		this(act);
	}

	public void setPresenter(T pre)
	{
		data = pre;
	}

	public void onVisible()
	{
		if (!UserModel.isLogin())
		{
			login();
		}
	}

	/**
	 * Sends a GET with c=Api, m=home and a=login using the JSON parser. The reply arrives in
	 * onResult and is handled inside runOnUiThread.
	 */
	private void login()
	{
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setMethod(HttpRequest.HttpMethod.GET);
		httpRequest.addParam("c", "Api");
		httpRequest.addParam("m", "home");
		httpRequest.addParam("a", "login");
		httpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		httpRequest.setCallback(new ResultCallback()
		{
			@Override
			public void onResult(ApiRequest request, final BaseControl result)
			{
				Logger.debug("login:" + result);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (result instanceof NamedControl)
						{
							NamedControl control = (NamedControl) result;
							String json = control.getText();
							Logger.debug(json);
							// A reply that parses to null leaves the stored user unchanged.
							JSONObject jo = JSONObject.parseObject(json);
							if (jo == null)
							{
								return;
							}
							String ggid = jo.getString("ggid");
							String name = jo.getString("name");
							String lastname = jo.getString("last_name");
							// The nickname prefers name, falls back to last_name, and becomes an
							// empty string when both are empty.
							if (!TextUtils.isEmpty(name))
							{
								lastname = name;
							}
							else if (TextUtils.isEmpty(lastname))
							{
								lastname = "";
							}
							// The ggid is written to GlobalVar and UserModel before UserModel and
							// UserInfoStore are saved, so the saved user carries the new id.
							GlobalVar.setGGNum(ggid);
							UserModel.ggid = ggid;
							UserModel.nickname = lastname;
							UserModel.save();
							UserInfoStore.getInstance().saveUserInfo();
						}
					}
				});
			}

			@Override
			public void onNoNetwork(ApiRequest request)
			{
				Logger.debug("login notNetConnection:" + request.getResponse());
			}

			@Override
			public void onSuccess(ApiRequest request)
			{
				Logger.debug("login error:" + request.getResponse());
			}

			@Override
			public void onError(ApiRequest request)
			{
				Logger.debug("login finish:" + request.getResponse());
			}

			@Override
			public boolean isCancelled()
			{
				// Returns false, so this callback never asks to cancel the request.
				return false;
			}
		}, true);
		httpRequest.start();
	}

	public void setRootVisibility(int vis)
	{
		// Throws if rootView was never set.
		rootView.setVisibility(vis);
	}


	protected View createView(Activity activity)
	{
		return null;
	}


	@Override
	public boolean onScrollCheck(float x, float y, int screenCurIndex, int screenCount)
	{
		// Always lets the scroll layout scroll.
		return true;
	}

	@Override
	public boolean onKeyLongPress(int i, KeyEvent keyevent)
	{
		return false;
	}

	/**
	 * Returning false leaves the key unconsumed so it passes on. BookShelfFragment overrides this
	 * and onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		return false;
	}

	@Override
	public boolean onKeyMultiple(int i, int j, KeyEvent keyevent)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyevent)
	{
		return false;
	}

	protected Dialog createDialog(int which)
	{
		return null;
	}

	public void onResume()
	{

	}

	public void onPause()
	{

	}

	public int getPageId()
	{
		return 0;
	}

	public void refreshSkin()
	{
	}
}

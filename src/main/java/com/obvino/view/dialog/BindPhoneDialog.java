/*
 * Bottom-anchored dialog that binds a mobile number in two steps: the send button checks the
 * number and asks for an SMS code, then the OK button submits that code for verification. The
 * dialog is itself the callback for the SMS-send request and for a config request made at
 * construction, and onResult tells the two apart by control type: ServerResponse for the send,
 * NamedControl for the config tip. A successful send starts a per-second countdown on the send
 * button and an SMS listener whose extracted code fills the code field. A successful verification
 * sets bound and closes the dialog.
 */
package com.obvino.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.FixedUrlRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.layout.ServerResponse;
import com.obvino.util.AppUtils;
import com.obvino.util.CharUtils;
import com.obvino.util.DensityUtil;
import com.obvino.util.ToastUtils;
import com.evrotia.sms.SmsListener;
import com.evrotia.sms.SmsVerificationManager;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as ResultCallback for the send and config requests, and as SmsListener so an incoming code
 * can be written into codeInput.
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener,
		ResultCallback, SmsListener {

	private int rootWidth, rootHeight;
	private ViewGroup rootLayout;
	private View maskView;

	private Activity activity;
	private Button okButton = null;
	private Button cancelButton = null;
	private Button sendButton = null;
	private EditText phoneInput = null;
	private EditText codeInput = null;
	/**
	 * Seconds left before a resend is allowed. startCountdown resets it to 60, and CountdownTask
	 * decrements it on the UI thread until it falls below zero.
	 */
	private int countdown = 60;
	/**
	 * Non-null while a countdown runs; startCountdown uses it as the guard against starting a
	 * second timer.
	 */
	private Timer timer = null;
	private CountdownTask countdownTask = null;
	/**
	 * Number the last SMS was requested for. The OK step verifies this value, not the current text
	 * of phoneInput, and it stays empty until a valid send.
	 */
	private String phone = "";
	private ImageView closeButton;
	/**
	 * Becomes true only when verification succeeds; callers read it through getBound once the
	 * dialog has closed.
	 */
	private Boolean bound = false;
	private TextView tipText;

	private String channel = "";
	/**
	 * Code pattern from the start data, passed to CharUtils.extractCode to pull the code out of an
	 * incoming SMS.
	 */
	private String sessionKey = "";
	private SmsVerificationManager smsManager;

	public BindPhoneDialog(Context context) {
		super(context, R.style.dialog_tran);
		this.activity = (Activity) context;
		initViews();
	}

	private void initViews() {

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.mb_bind_phone_dialog, null);
		LinearLayout bglayout = (LinearLayout) view.findViewById(R.id.bglayout);
		// In landscape the card is pinned to the full screen width and centred, instead of using
		// its layout width.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int w = (int) DensityUtil.screenWidth;
			FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(w,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			bgParams.gravity = Gravity.CENTER;
			bglayout.setLayoutParams(bgParams);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		// The no-title feature is requested before setContentView, because Android rejects window
		// features requested after content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.input_phone);
		codeInput = (EditText) findViewById(R.id.input_code);
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.giveCornTip);

		// Function id 100 marks this config request. onNoNetwork relies on it to skip the
		// send-failure toast.
		ApiRequest request = new ApiRequest(100);
		// Asks for the msgWhenBindMobileSuccess config entry. Its JSON reply reaches onResult as a
		// NamedControl and fills tipText.
		request.addParam("tname", "SysConfigInfo");
		request.addParam("sysConfigInfoKey", "msgWhenBindMobileSuccess");
		request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setCallback(this);
		request.start();

		rootLayout = (ViewGroup) findViewById(R.id.root_layout);

		// Posted so it runs after the first layout pass, when the root's measured height is known.
		// The mask is added over the root at that height and is visible only in night mode.
		rootLayout.post(new Runnable() {

			@Override
			public void run() {
				rootWidth = rootLayout.getMeasuredWidth();
				rootHeight = rootLayout.getMeasuredHeight();
				if (maskView == null) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources()
							.getColor(R.color._B5000000));
					if (OverlayUtils.isNightMode(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(maskView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			String thisPhone = phoneInput.getText().toString().trim();
			if (!CharUtils.isMobile(thisPhone)) {
				ToastUtils.showLongToast(activity,
						activity.getString(R.string.bindphonedialog_1));
				return;
			}

			// The button stays disabled until the send outcome is known: onResult or onNoNetwork
			// re-enable it on failure, and on success the countdown keeps it disabled.
			sendButton.setClickable(false);
			// Stored before the request so the later verify step uses the number the code was sent
			// to.
			phone = thisPhone;

			FixedUrlRequest sendSmsRequest = buildSendSmsUrl(thisPhone);
			sendSmsRequest.setCallback(this);
			sendSmsRequest.start();
		} else if (v == okButton) {
			String checkCode = codeInput.getText().toString().trim();

			// phone is empty until a send has been attempted with a valid number, so pressing OK
			// before sending fails here with the invalid-number toast.
			if (!CharUtils.isMobile(phone)) {
				ToastUtils.showLongToast(activity,
						activity.getString(R.string.bindphonedialog_1));
				return;
			}

			if (!CharUtils.isSmsCode(checkCode)) {
				ToastUtils.showLongToast(activity,
						activity.getString(R.string.bindphonedialog_2));
				return;
			}

			FixedUrlRequest verifyRequest = buildVerifyUrl(checkCode);
			// Verification has its own callback rather than this dialog, so its results never
			// reach the send-handling onResult below.
			verifyRequest.setCallback(new ResultCallback() {

				@Override
				public void onSuccess(ApiRequest request) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.showLongToast(
									activity,
									activity.getString(R.string.bindphonedialog_4));
						}
					});
				}

				@Override
				public void onNoNetwork(ApiRequest request) {
					// A network failure during verification shows the same toast as onSuccess.
					onSuccess(request);
				}

				@Override
				public void onResult(ApiRequest req, BaseControl control) {
					if (control == null) {
						return;
					}

					if (control instanceof ServerResponse) {
						final ServerResponse response = (ServerResponse) control;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (response.success) {
									ToastUtils
											.showLongToast(
													activity,
													activity.getString(R.string.bindphonedialog_3));
									// bound is set before dismiss, so code reacting to the
									// dismissal reads true from getBound.
									bound = true;
									dismiss();
								} else {
									ToastUtils.showLongToast(activity,
											response.getValue());
								}

							}
						});
					}
				}

				@Override
				public void onError(ApiRequest request) {
				}

				@Override
				public boolean isCancelled() {
					return false;
				}
			}, true);
			verifyRequest.start();
		} else if (v == cancelButton || v == closeButton) {
			dismiss();
		}
	}

	private FixedUrlRequest buildSendSmsUrl(String phone) {
		String url = GlobalVar.startData.getSmsUrl();
		StringBuffer sb = new StringBuffer(url);
		// Appends '?' when the base URL has no query yet, otherwise '&', so the parameters join
		// any existing query string.
		if (-1 == url.indexOf('?')) {
			sb.append('?');
		} else {
			sb.append('&');
		}

		sb.append("FT_USER_MOBILE=" + phone)
				.append("&FT_USER_SMSFID=3")
				.append("&FT_USER_FRID=1201");
		return new FixedUrlRequest(sb.toString(), ProtocolType.SMS_DOWN_PARSER);
	}

	private FixedUrlRequest buildVerifyUrl(String checkCode) {
		String url = "";
		StringBuffer sb = new StringBuffer(url);
		if (-1 == url.indexOf('?')) {
			sb.append('?');
		} else {
			sb.append('&');
		}

		// The mobile number comes from the field set at send time, which pairs the code with the
		// number it was sent to.
		sb.append("FT_USER_ID=" + GlobalVar.getGGNum())
				.append("&FT_USER_MOBILE=" + phone)
				.append("&FT_USER_CHECKCODE=" + checkCode);
		return new FixedUrlRequest(sb.toString(),
				ProtocolType.SMS_DOWN_PARSER);
	}

	@Override
	public void onNoNetwork(final ApiRequest request) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Any request other than the config one counts as a failed SMS send: the failure
				// toast is shown and the send button is enabled again for a retry.
				if (request.getFunId() != 100) {
					ToastUtils.showLongToast(activity,
							activity.getString(R.string.bindphonedialog_5));
					sendButton.setClickable(true);
				}
			}
		});
	}

	@Override
	public void onSuccess(ApiRequest request) {
		// A success without a parsed result takes the same path as a network failure, so the send
		// button comes back for a retry.
		onNoNetwork(request);
	}

	@Override
	public void onError(ApiRequest request) {
	}

	@Override
	public void onResult(ApiRequest request, BaseControl control) {
		if (control == null) {
			return;
		}

		if (control instanceof ServerResponse) {
			final ServerResponse response = (ServerResponse) control;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// On a successful send the SMS listener is started before the countdown. On
					// failure the server's message is shown and sending is allowed again.
					if (response.success) {
						ToastUtils.showLongToast(activity,
								activity.getString(R.string.bindphonedialog_6));
						requestBind();
						startCountdown();
					} else {
						ToastUtils.showLongToast(activity, response.getValue());
						sendButton.setClickable(true);
					}

				}
			});
		} else if (control instanceof NamedControl) {
			final NamedControl named = (NamedControl) control;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The config reply is parsed as JSON and its value field is shown as a tip
						// only when non-empty. A missing key or bad JSON is caught and leaves the
						// tip as it was.
						JSONObject jsonObject = new JSONObject(named.getText());
						String string = jsonObject.getString("value");
						if (string != null && !"".equals(string)) {
							tipText.setVisibility(View.VISIBLE);
							tipText.setText(string);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private void startCountdown() {
		// A running timer means a countdown is already on screen, so a repeated successful send
		// does not restart it from 60.
		if (timer != null) {
			return;
		}

		countdown = 60;
		timer = new Timer();
		countdownTask = new CountdownTask();
		// The first tick comes after one second, then one every second. Trace: ticks show 60, 59,
		// and so on down to 0, and the tick after that finds countdown at -1, restores the button
		// and stops the timer.
		timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
	}

	private void stopCountdown() {
		if (timer != null) {
			// Nulling the field lets the next startCountdown create a fresh Timer, since a
			// cancelled java.util.Timer cannot be scheduled again.
			timer.cancel();
			timer = null;
		}
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public void dismiss() {
		// Whether closed by OK, cancel, close or an outside touch, the keyboard is hidden and the
		// SMS listener stopped before the dialog goes away.
		AppUtils.hideSoftInput(getContext(), getCurrentFocus());
		releaseAd();
		super.dismiss();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// While countdown is zero or above, each tick writes the remaining seconds into the
			// button label between two string resources and keeps the button disabled.
			if (countdown >= 0) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendButton.setText(activity
								.getString(R.string.edituserinfoactivity_6)
								+ countdown
								+ activity
										.getString(R.string.edituserinfoactivity_7));
						countdown--;
						sendButton.setClickable(false);
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendButton.setText(R.string.edituserinfoactivity_8);
						sendButton.setClickable(true);
					}
				});
				// Runs inside the timer's own task; cancelling the timer here ends the schedule
				// after this final run.
				stopCountdown();
			}
		}
	}

	public Boolean getBound() {
		return bound;
	}

	@Override
	public void onCodeReceived(String sender, final String code) {
		// The message is matched against sessionKey. Only a non-empty extracted code fills the
		// field and stops the listener, so unrelated messages leave it listening.
		final String smsCode = CharUtils.extractCode(code, sessionKey);
		if (null != smsCode && smsCode.length() > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeInput.setText(smsCode);
				}
			});
			releaseAd();
		}

	}

	@Override
	public void onFallback(int fallbackType, String flowId, String code) {
	}

	private void requestBind() {
		// Listener settings come from the start data: the code pattern, and a template chosen by
		// networkOperator (1 picks the backup template, 2 the short one, anything else keeps the
		// default).
		sessionKey = GlobalVar.startData.getCodePattern();
		channel = GlobalVar.startData.getPromptTemplate();
		if (GlobalVar.networkOperator == 1) {
			channel = GlobalVar.startData.getPromptTemplateBackup();
		} else if (GlobalVar.networkOperator == 2) {
			channel = GlobalVar.startData.getPromptTemplateShort();
		}
		// A listener started by an earlier send is stopped before the shared instance is started
		// again, so each send restarts it with the current settings.
		if (smsManager != null) {
			smsManager.stop(activity);
		}
		smsManager = SmsVerificationManager.getInstance();
		smsManager.start(activity, "", channel, this);
	}

	private void releaseAd() {
		if (smsManager != null) {
			smsManager.stop(activity);
		}

	}

	@Override
	public void show() {
		super.show();
		// maskView stays null until the posted layout runnable has run. Later shows refresh its
		// visibility to match the current night-mode setting.
		if (maskView != null) {
			if (OverlayUtils.isNightMode(getContext())) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}
}

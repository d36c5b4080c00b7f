/*
 * Bottom-anchored dialog for changing the account password. Each show clears the fields, and when
 * the stored password equals the literal "obvino" it hides the old-password row and pre-fills it.
 * OK checks the inputs in order, then sends the old and new passwords as URL query parameters,
 * with the dialog as its own callback. onResult reads a three-character status prefix from the
 * LoginResponse message, and on status 100 it stores the new password globally, saves user info,
 * triggers a sync request and closes.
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
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.FixedUrlRequest;
import com.obvino.http.NetworkType;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.init.JsonSyncRequester;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.layout.LoginResponse;
import com.obvino.util.AppUtils;
import com.obvino.util.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;

public class ModifyPasswordDialog extends Dialog implements View.OnClickListener,
		ResultCallback {
	private int rootWidth, rootHeight;
	private ViewGroup rootLayout;
	private View maskView;
	private Activity activity;
	private Button okButton = null;
	private Button cancelButton = null;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmInput;

	public ModifyPasswordDialog(Context context) {
		super(context, R.style.dialog_tran);
		activity = (Activity) context;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.mb_modify_password_dialog, null);
		LinearLayout bglayout = (LinearLayout) view.findViewById(R.id.bglayout);
		// In landscape the card takes the full screen width and is centred, instead of using its
		// layout width.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int w = (int) DensityUtil.screenWidth;
			FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(w,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			bgParams.gravity = Gravity.CENTER;
			bglayout.setLayoutParams(bgParams);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		// The window feature must be requested before setContentView, or Android rejects it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		okButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		oldPasswordInput = (EditText) findViewById(R.id.oldpwd_edit);
		newPasswordInput = (EditText) findViewById(R.id.newpwd_edit);
		confirmInput = (EditText) findViewById(R.id.newpwd_editcheck);

		rootLayout = (ViewGroup) findViewById(R.id.root_layout);

		// Runs after layout so the measured root height is known. The night-mode mask is then laid
		// over the root at that height.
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
	public void show() {
		super.show();
		// With the stored password equal to "obvino", the old-password row and its divider are
		// hidden and the field is pre-filled. This lets the empty-old-password check in onClick
		// pass and sends that value to the server as the old password.
		if (GlobalVar.password.equals("obvino")) {
			oldPasswordInput.setText("obvino");
			LinearLayout oldpwd = (LinearLayout) findViewById(R.id.oldpwd);
			ImageView line = (ImageView) findViewById(R.id.oldpwd_edit_line);
			oldpwd.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			oldPasswordInput.setText("");
			LinearLayout oldpwd = (LinearLayout) findViewById(R.id.oldpwd);
			ImageView line = (ImageView) findViewById(R.id.oldpwd_edit_line);
			oldpwd.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}

		// The new and confirmation fields are cleared on every show, so a reopened dialog does not
		// carry earlier input.
		newPasswordInput.setText("");
		confirmInput.setText("");

		newPasswordInput.clearFocus();
		confirmInput.clearFocus();

		// maskView is null until the posted runnable has run; after that, each show matches its
		// visibility to night mode.
		if (maskView != null) {
			if (OverlayUtils.isNightMode(getContext())) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}

	/** 密码是6-30位数字或字母 **/
	// 匹配密码是否6到30位的数字或字母
	public static boolean isValidPassword(String str) {
		// matches requires the whole string to fit the pattern. For example, "abc123" passes,
		// while "abc12" (5 characters) and "abc_123" fail.
		return str.matches("[A-Za-z0-9]{6,30}");
	}

	/** 昵称在0到50个字节之间 **/
	public static boolean isValidLength(String nickName) {
		try {
			// Re-decoding the GBK bytes as ISO-8859-1 maps each byte to one char, so length equals
			// the GBK byte count. For example, "ab" gives 2, and a Chinese character in GBK adds
			// 2. Empty input gives 0 and is rejected.
			String isoString = new String(nickName.getBytes("GBK"), "ISO8859_1");
			int length = isoString.length();
			if (0 < length && length < 51) {
				return true;
			}

		} catch (UnsupportedEncodingException e) {
			// If GBK is unsupported the method falls through to false, rejecting the input.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			String oldpassword = oldPasswordInput.getText().toString().trim();
			String newpassword = newPasswordInput.getText().toString().trim();
			String newpasscheck = confirmInput.getText().toString().trim();
			// The checks run in order and the first failure shows its toast and returns: empty old
			// password, bad byte length or empty new or confirmation field, wrong pattern, then
			// mismatch.
			if (oldpassword.equals("")) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.modifynicknamedialog_2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty confirmation is caught here, so the mismatch and match checks below always
			// see a non-empty confirmation.
			if (!isValidLength(newpassword) || newpassword.equals("")
					|| newpasscheck.equals("")) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.phoneregistercodeview_2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// This narrows the new password to 6 to 30 ASCII letters or digits, which is stricter
			// than the byte-length check above.
			if (!isValidPassword(newpassword)) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.phoneregistercodeview_4),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newpassword.equals(newpasscheck) && !newpasscheck.equals("")) {
				Toast.makeText(getContext(), R.string.modifynicknamedialog_3,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (newpassword.equals(newpasscheck) && !newpasscheck.equals("")) {
				AppUtils.hideKeyboard(activity);
				// getType returning -1 blocks the request and shows the network tip.
				if (NetworkType.getType(activity) == -1) {
					Toast.makeText(getContext(), R.string.net_error_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The '?' or '&' choice appends to any existing query in the configured URL. The
				// passwords are URL-encoded because they travel in the query string.
				String url = GlobalVar.startData.getRefUrl();
				StringBuffer sb = new StringBuffer(url);
				if (-1 == url.indexOf('?')) {
					sb.append('?');
				} else {
					sb.append('&');
				}

				sb.append("FT_USER_GGID=" + GlobalVar.getGGNum())
						.append("&FT_USER_OLDPASS=" + URLEncoder.encode(oldpassword))
						.append("&FT_USER_NEWPASS=" + URLEncoder.encode(newpassword));

				FixedUrlRequest request = new FixedUrlRequest(sb.toString(),
						ProtocolType.CHANGE_PW);
				request.setCallback(this);
				// The request runs through the shared RequestExecutor rather than request.start(),
				// and its outcome reaches this dialog's callbacks.
				RequestExecutor.getInstance().execute(request);
			}
		} else if (v == cancelButton) {
			// Focus listeners are cleared before closing, and the dismiss override hides the soft
			// input as well.
			if (oldPasswordInput != null) {
				oldPasswordInput.setOnFocusChangeListener(null);
			}

			if (newPasswordInput != null) {
				newPasswordInput.setOnFocusChangeListener(null);
			}

			if (confirmInput != null) {
				confirmInput.setOnFocusChangeListener(null);
			}

			AppUtils.hideKeyboard(activity);
			dismiss();
		}
	}

	/**
	 * Only onResult gives the user feedback; a network failure, a bare success or an error leaves
	 * the dialog open and unchanged.
	 */
	@Override
	public void onNoNetwork(final ApiRequest request) {
	}

	@Override
	public void onSuccess(ApiRequest request) {
	}

	@Override
	public void onError(ApiRequest request) {
	}

	@Override
	public void onResult(ApiRequest request, final BaseControl control) {
		if (control != null && control instanceof LoginResponse) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String chargMessage = ((LoginResponse) control).getMessage();
					// The first three characters of the message are the status: 100 means success,
					// 403 shows a specific message in front of the generic error, and anything
					// else shows the generic error.
					String changeMessage = chargMessage.substring(0, 3);
					if (changeMessage.equals("100")) {
						// The global password is updated before saveUserInfo and the sync request
						// run.
						GlobalVar.password = newPasswordInput.getText()
								.toString().trim();
						UserInfoStore.getInstance().saveUserInfo();
						JsonSyncRequester.sendJsonParseRequest();
						Toast.makeText(getContext(),
								activity.getString(R.string.change_pw_success),
								Toast.LENGTH_SHORT).show();
						// The dialog closes only on status 100; other statuses leave it open so
						// the user can retry.
						dismiss();
					} else if (changeMessage.equals("403")) {
						Toast.makeText(
								getContext(),
								getContext().getString(R.string.modifynicknamedialog_4)
										+ activity.getString(R.string.change_pw_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(),
								activity.getString(R.string.change_pw_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void dismiss() {
		// The soft keyboard is hidden on every dismissal, whichever path closes the dialog.
		AppUtils.hideSoftInput(getContext(), getCurrentFocus());
		super.dismiss();
	}
}

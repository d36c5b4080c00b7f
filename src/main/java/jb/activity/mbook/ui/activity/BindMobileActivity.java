/*
 * Binds a phone number to the current user through a two-step SMS flow. A get-code tap validates
 * the typed number, starts a 60-second countdown on the button and requests a code over the
 * network. A confirm tap then sends the number, the typed code and the check code returned by that
 * request to be verified. All network calls run on an io thread, and their results are handled on
 * the main thread. A successful bind stores the phone in UserModel and closes the screen.
 */
package jb.activity.mbook.ui.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.util.ToastUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.BaseResponse;
import jb.activity.mbook.bean.CheckCodeBean;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.utils.log.Logger;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    EditText codeInput;
    TextView getCodeView;
    EditText phoneInput;
    /**
     * Handle to the running countdown; it is disposed when the countdown ends, when a code request
     * fails, and in onDestroy so ticks stop touching views after the screen is gone.
     */
    private Disposable countdownTimer;
    /**
     * Seconds shown on the get-code button; reset to 60 each time a countdown starts and
     * decremented once per tick.
     */
    private int secondsLeft = 60;
    /**
     * Filled from a successful code request response and sent back with the bind request.
     */
    private String checkCode = "";
    /**
     * Number captured by validatePhoneInput at the last get-code tap; the confirm tap binds this
     * value, not the field's current text.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvp_layout_bind_mobile);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops the interval from updating getCodeView after the activity is
        // destroyed.
        if (this.countdownTimer != null && !this.countdownTimer.isDisposed()) {
            this.countdownTimer.dispose();
        }
        super.onDestroy();
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    /**
     * Returns true only for a non-empty number that passes isValidPhone. It stores the text in
     * phone as a side effect, so later steps can reuse that value. showToast controls whether the
     * failure reason is shown to the user.
     */
    private boolean validatePhoneInput(boolean showToast) {
        this.phone = this.phoneInput.getText().toString();
        if (TextUtils.isEmpty(this.phone)) {
            if (showToast) {
                ToastUtils.showShortToast(this, "请输入手机号码");
            }
            return false;
        } else if (isValidPhone(this.phone)) {
            return true;
        } else {
            if (showToast) {
                ToastUtils.showShortToast(this, "请输入正确的手机号码");
            }
            return false;
        }
    }

    private void startCountdown() {
        this.secondsLeft = 60;
        this.getCodeView.setText("重新获取(" + this.secondsLeft + "S)");
        // Removing the listener blocks repeat code requests while the countdown runs; the listener
        // is restored only when the countdown reaches zero or resetGetCodeButton runs.
        this.getCodeView.setOnClickListener(null);
        // Ticks once per second on the main thread until the countdown reaches zero
        this.countdownTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onTick((Long) o);
            }

            // Because the interval starts with zero delay, the first tick fires at once and turns
            // 60 into 59. After 60 ticks the value is 0, and the 61st tick restores the button
            // text and listener and disposes the timer.
            public void onTick(Long t) throws Exception {
                if (BindMobileActivity.this.secondsLeft > 0) {
                    BindMobileActivity.this.secondsLeft = BindMobileActivity.this.secondsLeft - 1;
                    BindMobileActivity.this.getCodeView.setText("重新获取(" + BindMobileActivity.this.secondsLeft + "S)");
                } else if (BindMobileActivity.this.countdownTimer != null && !BindMobileActivity.this.countdownTimer.isDisposed()) {
                    BindMobileActivity.this.getCodeView.setText("获取验证码");
                    BindMobileActivity.this.getCodeView.setOnClickListener(BindMobileActivity.this);
                    BindMobileActivity.this.countdownTimer.dispose();
                }
            }
        });
    }

    /**
     * Shows a loading state, then runs the verify call synchronously on an io thread. Both the
     * success and error handlers call hideLoading, so the loading state is cleared on every
     * outcome.
     */
    private void bindMobile(final String mobile, final String mobileCode) {
        showLoading();
        final Api api = new BaseHttp().sync().create(Api.class);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                try {
                    HashMap<String, String> params = HttpManager.commonParams();
                    params.put("mobile", mobile);
                    params.put("mobileCode", mobileCode);
                    // The check code is read when the request runs, so it is the one stored by the
                    // most recent successful sendCheckCode.
                    params.put("checkCode", BindMobileActivity.this.checkCode);
                    BaseResponse response = api.verifySmsCode(params);
                    Logger.print(response);
                    // A null response is turned into an error so that the error handler reports
                    // the failure instead of onNext receiving null.
                    if (response == null) {
                        emitter.onError(new NullPointerException("empty response"));
                        return;
                    }
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onBindResponse((BaseResponse) o);
            }

            public void onBindResponse(BaseResponse response) throws Exception {
                Logger.print(response);
                // Status code 0 is treated as success; any other code shows the server's status
                // message and keeps the screen open so the user can retry.
                if (response.getStatus_code() == 0) {
                    // The phone is saved before finish so that UserModel already holds the new
                    // number when the screen closes.
                    UserModel.phone = mobile;
                    UserModel.save();
                    ToastUtils.showShortToast(BindMobileActivity.this, "绑定成功");
                    BindMobileActivity.this.finish();
                } else {
                    ToastUtils.showShortToast(BindMobileActivity.this, response.getStatus_msg());
                }
                BindMobileActivity.this.hideLoading();
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onBindError((Throwable) o);
            }

            public void onBindError(Throwable e) throws Exception {
                Logger.printError(e);
                BindMobileActivity.this.hideLoading();
                ToastUtils.showShortToast(BindMobileActivity.this, "绑定失败，请稍后重试");
            }
        });
    }

    /**
     * Requests an SMS code for mobile on an io thread. On success it keeps the returned checkCode
     * for bindMobile. On a non-zero status or any error it stops the countdown through
     * resetGetCodeButton.
     */
    public void sendCheckCode(final String countryCode, final String mobile) {
        final Api api = new BaseHttp().sync().create(Api.class);
        Observable.create(new ObservableOnSubscribe<CheckCodeBean>() {
            @Override
            public void subscribe(ObservableEmitter<CheckCodeBean> emitter) throws Exception {
                try {
                    HashMap<String, String> params = HttpManager.commonParams();
                    params.put("mobile", mobile);
                    CheckCodeBean response = api.requestSmsCode(params);
                    Logger.print(response);
                    if (response == null) {
                        emitter.onError(new NullPointerException("empty response"));
                        return;
                    }
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onCheckResponse((CheckCodeBean) o);
            }

            public void onCheckResponse(CheckCodeBean response) throws Exception {
                Logger.print(response);
                if (response.getStatus_code() == 0) {
                    BindMobileActivity.this.checkCode = response.checkCode;
                    ToastUtils.showShortToast(BindMobileActivity.this, "验证码发送成功");
                    // The countdown keeps running after a successful send, so the button stays
                    // disabled until it reaches zero.
                    return;
                }
                BindMobileActivity.this.resetGetCodeButton(response.getStatus_msg());
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onCheckError((Throwable) o);
            }

            public void onCheckError(Throwable e) throws Exception {
                Logger.printError(e);
                BindMobileActivity.this.resetGetCodeButton("验证码发送失败，请重试");
            }
        });
    }

    /**
     * Cancels any active countdown, shows msg, and restores the button text and click listener so
     * another code can be requested straight away.
     */
    private void resetGetCodeButton(String msg) {
        if (this.countdownTimer != null && !this.countdownTimer.isDisposed()) {
            this.countdownTimer.dispose();
        }
        ToastUtils.showShortToast(this, msg);
        this.getCodeView.setText("获取验证码");
        this.getCodeView.setOnClickListener(this);
    }

    // 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8
    public static boolean isValidPhone(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // For example, 13812345678 matches; 12812345678 fails on its second digit, and a 10-digit
        // number fails the length check.
        return input.matches("[1][34578]\\d{9}");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                return;
            case R.id.tv_confirm:
                // Only the code field is checked here; the number comes from the phone field saved
                // by the last get-code tap.
                if (TextUtils.isEmpty(this.codeInput.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入验证码");
                    return;
                } else {
                    bindMobile(this.phone, this.codeInput.getText().toString());
                    return;
                }
            case R.id.tv_get_code:
                // The countdown starts before the request is sent, so the button is disabled at
                // once. If the request fails, resetGetCodeButton enables it again.
                if (validatePhoneInput(true)) {
                    startCountdown();
                    sendCheckCode("86", this.phone);
                    return;
                }
                return;
            default:
                return;
        }
    }
}

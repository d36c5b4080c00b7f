/*
 * Lets the user change their nickname and sends it to the server. The field starts with
 * UserModel.nickname, and a clear icon shows only while the field holds text. Confirming with
 * non-empty text runs a blocking Api call on an RxJava IO thread and handles the result on the
 * main thread. On success the name is written into UserModel and saved, then the screen closes. On
 * failure a toast shows either the server's status message or a retry message.
 */
package jb.activity.mbook.ui.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obvino.BaseActivity;
import com.obvino.util.ToastUtils;

import java.util.HashMap;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.BaseResponse;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.utils.StringUtils;
import jb.activity.mbook.utils.TextWatcherAdapter;
import jb.activity.mbook.utils.log.Logger;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

    EditText etNickname;
    View clearIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvp_layout_modify_nickname);
        etNickname = findViewById(R.id.et_nickname);
        clearIcon = findViewById(R.id.iv_clear);
        // The watcher is added before initViews, so the setText there fires it and shows the clear
        // icon when a stored nickname is prefilled.
        etNickname.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s!=null&&s.length()>0){
                    clearIcon.setVisibility(View.VISIBLE);
                }else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        initViews();
    }


    private void initViews() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        // A stored nickname is copied in only when it is non-empty; otherwise the field keeps its
        // layout text and the icon its layout visibility.
        if (!TextUtils.isEmpty(UserModel.nickname)){
            etNickname.setText(UserModel.nickname);
        }
    }

    private void submitNickname(final String nickname) {
        // updateNickName returns the BaseResponse directly, so the call blocks; that is why it
        // runs inside the Observable scheduled on Schedulers.io().
        final Api api = new BaseHttp().sync().create(Api.class);
        showLoading();
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                try{
                    HashMap<String,String> params= HttpManager.commonParams();
                    params.put("nickName",nickname);
                    // passCode is the MD5 hex of ggid, then the nickname, then a fixed suffix,
                    // joined in that order; a different order or input gives a different hash.
                    params.put("passCode",StringUtils.md5Hex(UserModel.ggid+nickname+"PASSCODE_SALT"));
                    BaseResponse response=api.updateNickName(params);
                    Logger.print(response);
                    // A null response becomes an error, so the error consumer hides the loading
                    // indicator and shows the retry toast instead of the success consumer reading
                    // a null.
                    if (response==null){
                        emitter.onError(new Exception("empty response"));
                    }else {
                        emitter.onNext(response);
                        emitter.onComplete();

                    }

                }catch (Exception e){
                    // Any exception from building params or from the request takes the same error
                    // path as a null response.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse response){
                Logger.print(response);
                // Only status code 0 counts as success; any other code shows the server's
                // status_msg and leaves the screen open for another try.
                if (response.getStatus_code()==0){//成功
                    // The cached user info is updated only when it is loaded, and save runs after
                    // each write, so it runs twice in that case.
                    if (UserModel.getUserInfo()!=null){
                        UserModel.getUserInfo().name=nickname;
                        UserModel.save();
                    }
                    UserModel.nickname = nickname;
                    UserModel.save();
                    ToastUtils.showShortToast(ModifyNameActivity.this,"修改成功");
                    finish();
                }else {//失败
                    ToastUtils.showShortToast(ModifyNameActivity.this,response.getStatus_msg());
                }
                hideLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable){
                Logger.printError(throwable);
                hideLoading();
                ToastUtils.showShortToast(ModifyNameActivity.this,"修改失败，请稍后重试");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm://确认
                // isEmpty checks only the length, so a nickname of spaces is still submitted.
                if (TextUtils.isEmpty(etNickname.getText().toString())){
                    ToastUtils.showShortToast(this,"请输入昵称");
                }else {
                    submitNickname(etNickname.getText().toString());
                }
                break;
            case R.id.iv_clear://清除
                // Setting empty text fires the watcher, which hides the clear icon.
                etNickname.setText("");
                break;
            case R.id.back_icon:
                finish();
                break;

        }
    }

}

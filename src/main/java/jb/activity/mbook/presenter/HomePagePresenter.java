/*
 * Drives the home screen: it loads user info and experience data over HTTP, sends other requests
 * by receiver string, and routes their replies to the view or an event bus. The constructor
 * registers with UserInfoManager when a view is given, and detach removes that registration, so
 * detach must be called to stop those callbacks. User info and experience are first shown from
 * UserModel's cache. Fresh server data then replaces them: it is parsed on the handler's thread
 * and saved back into UserModel. Replies to sendRequest go through onResult and onError, which
 * also start a user-info refresh for particular function ids.
 */
package jb.activity.mbook.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.os.Handler;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.account.UserInfoListener;
import com.obvino.account.UserInfoManager;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.ActionResult;
import com.obvino.protocol.control.dataControl.DCAccountList;
import com.obvino.protocol.control.dataControl.DirList;
import com.obvino.util.UrlParams;

import java.util.Calendar;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.bean.new1.NewUserInfo;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

public class HomePagePresenter extends BasePresenter<HomeContract.View> implements UserInfoListener,ResultCallback,HomeContract.Presenter{


    /**
     * Shared EventBus singleton; directory listings are posted to it only while it has observers.
     */
    private EventBus dataStore;
    /**
     * A Handler made without a Looper binds to the constructing thread's Looper, so the presenter
     * must be built on a thread that has one; parsed HTTP results are posted back to that thread.
     */
    private Handler handler=new Handler();
    public HomePagePresenter(HomeContract.View view) {
        super(view);
        // Registration is skipped when there is no view, though detach still calls removeListener.
        if(view!=null){
            UserInfoManager.getInstance().addListener(this);
        }
        dataStore = EventBus.getInstance();
    }

    @Override
    public void detach() {
        super.detach();
        UserInfoManager.getInstance().removeListener(this);
    }
    /**
     *     ===============     页面控制部分     =======================
     * */

    @Override
    public boolean isDailyDue(boolean reset){
        // Today's key is the year, the zero-based month and the day joined without padding or
        // separators.
        Calendar calendar=Calendar.getInstance();
        StringBuilder builder=new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR));
        builder.append(calendar.get(Calendar.MONTH));
        builder.append(calendar.get(Calendar.DATE));

        String record_day=PreferenceUtils.getVipLastRecordTime(BurnApp.getInstance());
        // reset=true records today as handled and returns false. Otherwise the day is due when
        // nothing is stored or the stored key belongs to another day, so it stays due until reset
        // is called that day.
        if(reset){
            PreferenceUtils.setVipLastRecordTime(BurnApp.getInstance(),builder.toString());
            return false;
        }else{
            return TextUtils.isEmpty(record_day) || !record_day.equals(builder.toString());
        }
    }

    @Override
    public void sendRequest(String receiver){
        // The receiver string builds the request; replies and failures return to this presenter's
        // onResult and onError.
        ApiRequest apiRequest = new ApiRequest(receiver);
        apiRequest.setCallback(this);
        apiRequest.start();
    }

    /**
     * 获取最新的用户信息
     */
    @Override
    public void loadUserInfo(){
        // Cached user info is shown at once so the screen has data while the request runs.
        if(UserModel.getUserInfo()!=null&&getView()!=null)
            getView().showUserInfo(UserModel.getUserInfo());

        HttpRequest request=new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "userinfo");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {
            @Override
            public void onNoNetwork(ApiRequest request) {

            }

            @Override
            public void onResult(ApiRequest request, final BaseControl control) {
                // With no view attached the reply is dropped entirely, so UserModel is not updated
                // either.
                if(getView()!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (control instanceof NamedControl) {
                                String jsonStr = ((NamedControl)control).getText();
                                Logger.debug("userinfo>>" + jsonStr);
                                try {
                                    // A parse failure or a null result throws inside the try and
                                    // is only logged; the view keeps the cached info.
                                    NewUserInfo newUserInfo = com.alibaba.fastjson.JSON.parseObject(jsonStr, NewUserInfo.class);
                                    String name = newUserInfo.name;
                                    String last_name = newUserInfo.last_name;
                                    String old_name = UserModel.nickname;
                                    String mobile = newUserInfo.mobile;
                                    // An empty server name becomes last_name only when there is no
                                    // old nickname and last_name is set; otherwise the old
                                    // nickname is kept, even if it is empty too.
                                    if (TextUtils.isEmpty(name)) {
                                        if (TextUtils.isEmpty(old_name) && !TextUtils.isEmpty(last_name)) {
                                            name = last_name;
                                        } else {
                                            name = old_name;
                                        }
                                    }
                                    // UserModel's static fields and its saved copy are updated
                                    // before the view refreshes, and the resolved name is written
                                    // back into the object that is shown.
                                    UserModel.nickname = name;
                                    UserModel.phone = mobile;
                                    UserModel.isVipUser = newUserInfo.isVipUser;
                                    newUserInfo.name = name;
                                    UserModel.saveUserInfo(newUserInfo);
                                    UserModel.save();//保存用户信息
                                    getView().showUserInfo(newUserInfo);
                                } catch (Exception e) {
                                    Logger.printError(e);
                                }
                            }
                        }
                    });


                }
            }

            @Override
            public void onSuccess(ApiRequest request) {

            }

            @Override
            public void onError(ApiRequest request) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, true);
        request.start();
    }

    /**
     * 从服务器获取体验历史
     * */
    @Override
    public void loadExperience() {
        // As in loadUserInfo, the cached experience is shown first, then a fresh one is requested.
        if(UserModel.getUserExperience()!=null&&getView()!=null)
            getView().showExperience(UserModel.getUserExperience());

        HttpRequest request=new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "experiencedown");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {
            @Override
            public void onNoNetwork(ApiRequest request) {

            }

            @Override
            public void onResult(ApiRequest request, BaseControl control) {
                // Unlike the user-info reply, this one is parsed and saved even with no view
                // attached; only the showExperience call checks for a view.
                if (control instanceof NamedControl) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String jsonStr = ((NamedControl) control).getText();
                            Logger.debug("experience>>"+jsonStr);
                            try {
                                NewExperienceBean experienceBean=com.alibaba.fastjson.JSON.parseObject(jsonStr,NewExperienceBean.class);
                                UserModel.saveUserExperience(experienceBean);
                                if(getView()!=null)
                                    getView().showExperience(experienceBean);
                            }catch (Exception e){
                                Logger.printError(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ApiRequest request) {

            }

            @Override
            public void onError(ApiRequest request) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, true);
        request.start();

    }

    /**
     *     ===============     数据部分     =======================
     * */
    @Override
    public int getRequestCode(){
        return 4012;
    }

    /**
     *     ===============     监听部分     =======================
     * */

    @Override
    public void onUserInfoChanged(Object object) {
    }

    /**
     *     ===============     协议部分     =======================
     * */
    @Override
    public void onResult(ApiRequest request, BaseControl control) {
        // A null control is ignored; an account list is stored in GlobalVar and never reaches the
        // view.
        if(control==null)
            return;
        if(control instanceof DCAccountList){
            GlobalVar.dcAccountSelectList = (DCAccountList) control;
            return;
        }
        // Other controls are re-emitted through RxJava so that the handling below runs on the
        // Android main thread.
        Observable.create(new ObservableOnSubscribe<BaseControl>() {
            @Override
            public void subscribe(ObservableEmitter<BaseControl> e) throws Exception {
                e.onNext(control);
            }
        })
                .observeOn((AndroidSchedulers.mainThread()))
                .subscribe(new Consumer<BaseControl>() {
                    @Override
                    public void accept(BaseControl response) throws Exception {
                        if(response!=null &&(response instanceof NamedControl)){
                            String text = ((NamedControl) response).getText();
                            // Non-empty text becomes a DirList built from its bytes in the
                            // platform default charset. That list is posted only when the bus has
                            // observers and is otherwise discarded.
                            if(text!=null&&!text.equals("")){
                                DirList dirList = new DirList(text.getBytes());
                                if(dataStore.hasObservers()){
                                    dataStore.post(dirList);
                                }
                                getView();
                            }
                        }  else if (response instanceof ActionResult){
                            ActionResult actionResult = (ActionResult) response;
                            int funId = actionResult.getFunId();
                            int flag = actionResult.getFlag();
                            String msg = actionResult.getMsg();
                            switch (funId) {
                                // For this function id the server message is shown, and a positive
                                // flag also starts a fresh user-info request that uses the
                                // comment-notify preference.
                                case 0x118D:

                                    if (getView() != null) {
                                        getView().showMessage(msg);
                                    }

                                    if (flag > 0) {
                                        UserInfoManager.getInstance().requestUserInfo(false, PreferenceUtils.getCommentNotify(BurnApp.getInstance()));
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }else {
                            // Any other control type goes straight to the view together with its
                            // request.
                            if (getView() != null){
                                getView().showResponse(request,response);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown while handling the reply are logged by message only.
                        Logger.debug(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onNoNetwork(ApiRequest request) {

    }

    @Override
    public void onSuccess(ApiRequest request) {

    }

    @Override
    public void onError(ApiRequest request) {
        // The funid request parameter is read back as a string and parsed, with 0 passed as the
        // default.
        int funId = UrlParams.parseInt(String.valueOf(request.getParam("funid")), 0);
        switch (funId) {
            // A failure of this function id starts a user-info refresh before the status update
            // below.
            case 0xFB7:
                UserInfoManager.getInstance().requestUserInfo(false, PreferenceUtils.getCommentNotify(BurnApp.getInstance()));
                break;
            default:
                break;
        }

        // Every failure ends by showing this fixed status on the view, if one is attached.
        if (getView() != null) {
            getView().showStatus(69905);
        }
    }

    /**
     * Never reports the request as cancelled.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }
}

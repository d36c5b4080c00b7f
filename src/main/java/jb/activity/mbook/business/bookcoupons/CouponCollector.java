/*
 * Claims one coupon for the user through a single shared instance and reports the outcome.
 * collectCoupon stores the coupon id, and the activity when the context is one, then POSTs a
 * signed body. onResult parses the reply into a CouponResult, shows a toast for the returned code,
 * notifies the CouponManager listeners registered for that id, and records the code in preferences
 * through openCouponLink. The stored activity and couponId are replaced on every call, so a reply
 * is attributed to the most recent collectCoupon.
 */
package jb.activity.mbook.business.bookcoupons;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.data.BookInfo;
import com.obvino.util.ToastUtils;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.PreferenceUtils;

/**
 * 优惠券领取者
 */
public class CouponCollector extends CouponManager implements ResultCallback {

    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static CouponCollector instance = null;
    /**
     * Activity实例
     */
    private Activity activity;
    /**
     * 优惠券ID
     */
    private int couponId;
    private CouponCollector() {

    }

    public static CouponCollector getInstance(){
        if(instance == null){
            instance = new CouponCollector();
        }
        return instance;
    }
    /**
     * 领取优惠券
     */
	public void collectCoupon(Context context,int couponId) {
        if(context == null){
            return;
        }
        this.couponId = couponId;
        // A non-Activity context still sends the request. The callbacks then use whatever activity
        // an earlier call stored, or return early if none was stored.
        if(context instanceof Activity){
            activity = (Activity)context;
        }

        HttpRequest request = new HttpRequest();
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setMethod(HttpRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        // The id goes into the path, and the "data" body field carries buildSignature of the same
        // id as text; for example, id 42 gives path "/v1/coupons/collection/42?" and signs "42".
        request.setPathSuffix("/v1/coupons/collection/"+couponId+"?");
        request.addBodyParam("data",buildSignature(couponId+""));
        request.setCallback(this);
        request.start();
	}
    /**
     * Saves the result code in preferences under the key from buildCacheKey, so the outcome for
     * this user and coupon can be read back later. Calls with no context or an empty id are
     * ignored.
     */
    public void openCouponLink(Context context,String couponId,String errorCode){
        if(context == null || TextUtils.isEmpty(couponId)){
            return;
        }
        PreferenceUtils.setCouponRecord(context, buildCacheKey(couponId), errorCode);
    }
    @Override
    public void onNoNetwork(final ApiRequest request) {
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.net_error_tip));
            }
        });

    }
    @Override
    public void onSuccess(ApiRequest request) {
        onNoNetwork(request);
    }
    @Override
    public void onError(ApiRequest request) {

    }
    @Override
    public void onResult(ApiRequest request, final BaseControl control) {
        // A reply is only handled when it is a NamedControl and an activity is available to show
        // toasts on.
        if(control == null || !(control instanceof NamedControl) || activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CouponResult is an inner class of CouponManager, so it is built on this
                // instance. couponId is taken from the stored field because the parsed reply does
                // not carry it.
                CouponResult result = new CouponResult(((NamedControl)control).getText());
                String code = result.getErrorCode();
                result.couponId = couponId;
                if(!TextUtils.isEmpty(code)){
                    // Codes are compared ignoring case. SUCCESS is rewritten to COLLECTED before
                    // listeners are notified, so listeners and the saved record see the same code
                    // as for an already claimed coupon. Every other branch keeps the server's
                    // code, and unknown codes get the general failure toast.
                    if(code.equalsIgnoreCase("SUCCESS")){
                        result.errorCode = "COLLECTED";
                        notifyListeners(couponId,result);
                        // 保存书籍状态
                        saveBookStatus(result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_success_msg));
                    }else if(code.equalsIgnoreCase("COLLECTED")){
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_collected_msg));
                    }else if(code.equalsIgnoreCase("NO_QUALIFICATION")){
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_qualification_msg));
                    }else if(code.equalsIgnoreCase("NO_EFFICIENT")){
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_efficient_msg));
                    }else if(code.equalsIgnoreCase("NO_REMAINED")){
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_no_remained_msg));
                    }else if(code.equalsIgnoreCase("EXPIRED")){
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_expired_msg));
                    }else{
                        result.errorCode = result.getErrorCode();
                        notifyListeners(couponId,result);
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_fail_msg));
                    }
                    // The code is saved for every non-empty result code. An empty or missing code
                    // only shows the failure toast, with no listener call and nothing saved.
                    openCouponLink(activity,result.couponId+"",result.errorCode);
                }else{
                    ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.coupons_fail_msg));
                }
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
    /**
     * 保存书籍状态
     * @param result
     */
    protected void saveBookStatus(CouponResult result){
        if(result == null){
            return;
        }
        List<BookInfo> books = result.getBooks();
        if(books != null && books.size() > 0){
            for(BookInfo book : books){
                BookRecord bookRecord = BookManager.getInstance().findBook(book.getBookId());
                if(bookRecord == null){
                    BookManager.getInstance().addBook(book.getBookId(), book.getBookName(),book.getCover() == null ? null : book.getCover().getSrc());
                }else{
                    // 已有记录时状态不为6则更新为6
                    if(bookRecord.type != 6){
                        BookManager.getInstance().updateBookType(bookRecord.id,6);
                    }
                }
            }
        }
    }
}

/*
 * Base class of CouponCollector that keeps the shared coupon state. Listeners are stored per
 * coupon id in a SparseArray as WeakReferences, so registering does not keep a listener alive, and
 * notifyListeners calls the live ones registered for that id. The class also builds the
 * preferences key and the request signature from the logged-in user's getAd value, and defines
 * CouponResult, which parses a claim reply.
 */
package jb.activity.mbook.business.bookcoupons;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obvino.account.UserInfoManager;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.data.BookInfo;
import com.obvino.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券管理类
 */
public class CouponManager {

    /**
     * 监听器
     */
    private SparseArray<List<WeakReference<CouponResultListener>>> listeners = new SparseArray<List<WeakReference<CouponResultListener>>>();
    /**
     * 最近一次领取结果
     */
	private CouponResult collector;

    /**
     * 添加监听器
     */
	public void addListener(int couponId, CouponResultListener listener){
        // A listener that is already registered for this id (the same object) is not added twice.
        // A null listener is ignored.
        if(listener == null){
            return;
        }
        List<WeakReference<CouponResultListener>> weakRefs = listeners.get(couponId);
        if (weakRefs != null) {
            for (WeakReference<CouponResultListener> ref : weakRefs) {
                if (ref.get() == listener) {
                    return;
                }
            }
            weakRefs.add(new WeakReference<CouponResultListener>(listener));
            listeners.put(couponId, weakRefs);
        } else {
            weakRefs = new ArrayList<WeakReference<CouponResultListener>>();
            weakRefs.add(new WeakReference<CouponResultListener>(listener));
            listeners.put(couponId, weakRefs);
        }
	}
    /**
     * 通知监听器
     */
	public void notifyListeners(int couponId, CouponResult result){
        if(listeners == null){
            return;
        }
        // A null result is dropped before it is stored, so collector only ever holds non-null
        // results.
        if(result == null){
            return;
        }
        // The latest result is stored even when no listener is registered for this id.
        collector = result;
        List<WeakReference<CouponResultListener>> weakRefs = listeners
                .get(couponId);
        if (weakRefs != null) {
            for (WeakReference<CouponResultListener> ref : weakRefs) {
                // Cleared references are skipped but stay in the list.
                if(ref == null){
                    continue;
                }
                CouponResultListener listener = ref.get();
                if(listener == null){
                    continue;
                }
                listener.onResult(collector);
            }
        }
	}
    /**
     * 移除注册的监听器
     */
	public void removeListener(int couponId, CouponResultListener listener){
        // Removes every reference to this listener for the id, compared by identity. An emptied
        // list stays in the SparseArray.
        List<WeakReference<CouponResultListener>> weakRefs = listeners.get(couponId);
        if(weakRefs == null){
            return;
        }
        if (listener != null) {
            // 列表中保存的是弱引用, 需按引用对象比较后移除
            Iterator<WeakReference<CouponResultListener>> iterator = weakRefs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == listener) {
                    iterator.remove();
                }
            }
        }
	}
	
	/**
	 * Joins "coup", the user's getAd value, "_" and the coupon id; for example, ad "A1" and id
	 * "42" give "coupA1_42", and an empty id gives "coupA1_".
	 */
	public String buildCacheKey(String couponId){
        UserInfoManager manager = UserInfoManager.getInstance();
        if (manager == null || manager.getUserInfo() == null
                || manager.getUserInfo().getAd() == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("coup");
        sb.append(manager.getUserInfo().getAd());
        sb.append("_");
        if(!TextUtils.isEmpty(couponId)){
            sb.append(couponId);
        }
        return sb.toString();
    }
	/**
	 * 签名
	 */
    @SuppressLint("DefaultLocale")
	public String buildSignature(String couponId){
        UserInfoManager manager = UserInfoManager.getInstance();
        if(TextUtils.isEmpty(couponId)){
            return "";
        }
        if(manager == null || manager.getUserInfo() == null || TextUtils.isEmpty(manager.getUserInfo().getAd())){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("android");
        sb.append(manager.getUserInfo().getAd());
        sb.append(couponId);
        sb.append("COUPON_SIGN_SALT");
        String raw = sb.toString();
        String signature = null;
        try {
            signature = SignUtil.sign(raw,true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signature;
	}
    /**
     * 领取优惠券监听器
     */
    public static interface CouponResultListener{
        public void onResult(CouponResult result);
    }
    /**
     * This is a non-static inner class, so it can only be created through a CouponManager
     * instance, as CouponCollector does.
     */
    public class CouponResult {
        /**
         * 优惠券ID
         */
        int couponId;
        /**
         * 领取优惠券结果状态码
         */
        String errorCode;
        /**
         * 领取优惠券信息
         */
	    String errorMsg;
        /**
         * 图书信息
         */
        List<BookInfo> books;

        /**
         * An "error" object is required. If it is missing, the JSONException is caught and
         * errorCode stays null, which sends CouponCollector to its failure toast. books is only
         * created when "data" is a non-empty array, so it stays null otherwise, and couponId is
         * left for the caller to set.
         */
        public CouponResult(String json) {
            try {
                JSONObject  result = new JSONObject(json);
                JSONObject error = result.getJSONObject("error");
                errorCode = JsonHelper.getString("errorCode",error);
                errorMsg = JsonHelper.getString("errorMsg",error);

                JSONArray dataArray = JsonHelper.getJSONArray("data",result);
                if(dataArray != null && dataArray.length() >0){
                    books = new ArrayList<BookInfo>();
                    for(int i =0;i<dataArray.length();i++){
                        BookInfo bookInfo = new BookInfo();
                        JSONObject book = dataArray.getJSONObject(i);
                        bookInfo.setBookId(JsonHelper.getInt("bookId", book));
                        bookInfo.setBookName(JsonHelper.getString("bookName",book));
                        bookInfo.setBookCover(JsonHelper.getString("bookCover",book));
                        books.add(bookInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        public String getErrorMsg() {
            return errorMsg;
        }
        public String getErrorCode() {
            return errorCode;
        }

        public int getCouponId() {
            return couponId;
        }

        public List<BookInfo> getBooks() {
            return books;
        }
    }
}

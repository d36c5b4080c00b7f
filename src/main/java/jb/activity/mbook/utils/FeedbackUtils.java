package jb.activity.mbook.utils;

import android.text.TextUtils;

import okhttp3.Call;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;
import jb.activity.mbook.utils.log.Logger;

public class FeedbackUtils {

    public static void sendFeedback(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HttpManager.newRequestBuilder().setUrl(HttpManager.appendCommonParams(content)).buildCall().enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(Object response, int postTag) {
                Logger.log("feedback:" + response.toString());
            }

            @Override
            public void onError(Call call, Exception e, int postTag) {
                Logger.log("feedback:" + e.getMessage());
            }
        });
    }

    public static void sendFeedbackWith(String content, ResponseCallback callback) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HttpManager.newRequestBuilder().setUrl(HttpManager.appendCommonParams(content)).buildCall().enqueue(callback);
    }
}

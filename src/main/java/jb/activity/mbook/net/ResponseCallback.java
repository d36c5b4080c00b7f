/*
 * Base callback used by HttpManager.enqueue. A subclass must implement onSuccess and may override
 * isSuccessful, parseResponse, onError and onRequestDone. enqueue calls isSuccessful and then
 * parseResponse on a background thread, then onSuccess or onError followed by onRequestDone on the
 * main thread.
 */
package jb.activity.mbook.net;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import jb.activity.mbook.utils.log.Logger;

public abstract class ResponseCallback<T> {

    /**
     * Parses to null and ignores every result; enqueue uses it when no callback is given.
     */
    static public ResponseCallback EMPTY_CALLBACK = new ResponseCallback() {
        @Override
        public void onSuccess(Object response, int id) {

        }

        @Override
        public void onError( Call call, Exception e, int id) {

        }

        @Override
        public Object parseResponse(Response response, int id) throws Exception {
            return null;
        }
    };

    public void onResponseHeaders(Request request, int id) {
    }

    public void onRequestDone(int id) {

    }

    public abstract void onSuccess(T response, int id);

    public boolean isSuccessful(Response response, int id) {
        return response.isSuccessful();
    }

    /**
     * Reads the whole body as a string. The value is passed to onSuccess unchecked, so T must
     * match what this returns.
     */
    public Object parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    public void onError(Call call, Exception e, int id) {//通用error回调。
        Logger.log("on http Error id>>" + id);
    }

}

package jb.activity.mbook.net;

import c.aa;
import c.e_2;
import c.y;

import jb.activity.mbook.utils.log.Logger;

public abstract class ResponseCallback<T> {

    static public ResponseCallback EMPTY_CALLBACK = new ResponseCallback() {
        @Override
        public void onSuccess(Object response, int id) {

        }

        @Override
        public void onError( e_2 call, Exception e, int id) {

        }

        @Override
        public Object parseResponse(aa response, int id) throws Exception {
            return null;
        }
    };

    public void onResponseHeaders(y request, int id) {
    }

    public void onRequestDone(int id) {

    }

    public abstract void onSuccess(T response, int id);

    public boolean isSuccessful(aa response, int id) {
        return response.b();
    }

    public Object parseResponse(aa response, int id) throws Exception {
        return response.e().d();
    }

    public void onError(e_2 call, Exception e, int id) {//通用error回调。
        Logger.log("on http Error id>>" + id);
    }

}

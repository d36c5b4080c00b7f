package jb.activity.mbook.utils;

import android.app.Activity;
import android.net.Uri;

import com.obvino.DialogHost;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.util.UrlParams;

/**
 * Opens a link that starts the app: a server link (one with a funid) goes to the protocol
 * handler; the store's own links are handled by the main screen.
 */
public class IntentRouter {

    private static final IntentRouter instance = new IntentRouter();

    public static IntentRouter getInstance() {
        return instance;
    }

    public void route(Activity activity, Uri uri) {
        if (uri == null || uri.getQuery() == null || UrlParams.getString(uri.getQuery(), "funid") == null) {
            return;
        }
        ProtocolHandler.handleUrlSimple((DialogHost) activity, null, "?" + uri.getQuery(), 0);
    }
}

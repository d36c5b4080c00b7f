package jb.activity.mbook.utils.share;

import android.app.Activity;

import com.obvino.GlobalVar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares a page to WeChat: type 0 to a chat, 1 to the moments. Without a registered WeChat API
 * (no share app id in the start config) nothing is shared.
 */
public class ShareHelper {

    public static void share(int type, Activity activity, String url, String title, String detail, String image) {
        if (GlobalVar.wxApi == null) {
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = detail;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        GlobalVar.wxApi.sendReq(req);
    }
}

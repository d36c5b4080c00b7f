/*
 * Declares the server endpoints that BaseHttp.create turns into proxy calls. Each method's
 * MethodName value is appended to GlobalVar.http_host to form the URL. A ParamName argument
 * becomes one named parameter, and a ParamMarker map adds all of its entries. Return types are the
 * JSON shapes that fastjson parses in sync mode.
 */
package jb.activity.mbook.net;

import com.obvino.GlobalVar;

import java.util.HashMap;

import jb.activity.mbook.bean.BaseResponse;
import jb.activity.mbook.bean.CheckCodeBean;
import jb.activity.mbook.bean.FreePurchaseBean;
import jb.activity.mbook.bean.PreLoadVideoBean;
import jb.activity.mbook.bean.new1.FontResults;
import jb.activity.mbook.net.annotation.MethodName;
import jb.activity.mbook.net.annotation.ParamMarker;
import jb.activity.mbook.net.annotation.ParamName;

public interface Api {
    /**
     * Built on GlobalVar.host rather than http_host, and ends in '?' so a query string can be
     * appended directly.
     */
    String signInWelfareUrl = GlobalVar.host + "/webApp/reader/SignInWelfare/index.html?";

    /**
     * Only userid is added by the proxy, and it is left out when the argument is null; the '|' is
     * part of the literal URL.
     */
    @MethodName(value = "?c=home&m=Task&a=indexajax&taskid=2|1")
    BaseResponse getTaskInfo(@ParamName(name = "userid") String id);

    @MethodName(value = "?m=home&c=Api&a=getfonturl")
    FontResults getFontUrl(@ParamMarker HashMap<String, String> params);

    @MethodName(value = "?m=home&c=Api&a=smsDown")
    CheckCodeBean requestSmsCode(@ParamMarker HashMap<String, String> params);

    @MethodName(value = "?m=home&c=Api&a=smsCheck")
    BaseResponse verifySmsCode(@ParamMarker HashMap<String, String> params);

    @MethodName(value = "?m=home&c=Api&a=updateNickName")
    BaseResponse updateNickName(@ParamMarker HashMap<String, String> params);

    /**
     * These two values are path-style, unlike the query-style values above, but still end in '?'.
     */
    @MethodName(value = "/home/Api/getMenuBatch?")
    PreLoadVideoBean getPreloadVideos(@ParamMarker HashMap<String, String> params);

    @MethodName(value = "/home/Api/orderMenuBatch?")
    FreePurchaseBean orderPreloadVideos(@ParamMarker HashMap<String, String> params);
}

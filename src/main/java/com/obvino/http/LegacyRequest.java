/*
 * Sends one form-encoded POST on RequestExecutor's pool to a URL fixed at construction and passes
 * the raw HttpResponse to a Callback. The constructor appends device and app query fields to the
 * given string. run() then adds session fields as the form body, checks the network and posts. It
 * reports onNoNetwork, onResponse or onError, then onComplete, and skips each call when the
 * callback is null or cancelled.
 */
package com.obvino.http;

import android.os.Build;

import com.obvino.GlobalVar;
import com.obvino.util.BaseListener;
import com.obvino.util.StatsRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.UserModel;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

@Deprecated
public class LegacyRequest implements Runnable
{

    private static String DEFAULT_CONTENT_TYPE = "application/xml";

    private Map<String,String> params = new HashMap<String, String>();

    private Callback callback = null;

    private String url = "";

    /**
     * GlobalVar values are captured here; the string should already contain a '?', because
     * buildUrl only appends "&key=value" pairs.
     */
    public LegacyRequest(String funId) {
        url = buildUrl(funId);
    }

    public String getUrl() {
        return url;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addParam(String key, String value) {
	    params.put(key, value);
    }

    public void start(){
        RequestExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
    	// These fields are read when the request runs; a second run just overwrites the same keys.
    	addCommonParams();

        DefaultHttpClient client = null;
        try {
        	client = new DefaultHttpClient();

        	HttpParams mParams = client.getParams();
            if (NetworkType.getType(RequestExecutor.getInstance().getContext()) == -1) {
                if(callback!=null&&!callback.isCancelled()){
                    callback.onNoNetwork(this);
                }
            } else{
                mParams.setBooleanParameter("http.protocol.expect-continue", false);
                mParams.setParameter("http.useragent",
                        "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like" +
                                "Gecko) Version/4.0 Mobile Safari/533.1 ");
                mParams.setParameter("http.socket.timeout",
                        20000);
                mParams.setParameter("http.connection.timeout",
                        20000);

                // Spaces are removed only from the URL that is sent; getUrl() still returns the
                // string as built.
                HttpPost post = new HttpPost(url.replace(" ", ""));
                addHeaders(post);
                post.setEntity(new UrlEncodedFormEntity(toNameValuePairs(), "UTF-8"));
                // onResponse runs before the connection manager is shut down in finally, so the
                // callback must consume the entity inside that call.
                HttpResponse response = client.execute(post);
                StatsRecorder.getInstance().record("request", url);
                if(callback!=null&&!callback.isCancelled()){
                    callback.onResponse(this, response);
                }
            }

        } catch (Exception e) {
            // Also catches exceptions thrown by the callback's own onResponse, which then leads to
            // onError as well.
            e.printStackTrace();
            if(callback!=null&&!callback.isCancelled()){
                callback.onError(this);
            }
        }
        finally {
            if(client!=null){
                // 当HttpClient实例不再需要，
                //并且即将走出其作用域时，有必要用
                //ClientConnectionManager的
                //shutdown() 方法将其所管理的所有连接都关闭。
                client.getConnectionManager().shutdown();
            }
        }

        // Fires after whichever of onNoNetwork, onResponse or onError was reached.
        if(callback!=null&&!callback.isCancelled()){
            callback.onComplete(this);
        }
    }

    /**
     * Content-Type is fixed to form encoding because run() always sends a form body.
     */
    private void addHeaders(AbstractHttpMessage apply) {
        apply.addHeader("Accept",
                "application/octet-stream, application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
        apply.addHeader("Accept-Encoding",
                "gbk, utf-8, utf-16, iso-8859-1;q=0.6, identity;q=0.1");
        apply.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

	
	private List<NameValuePair> toNameValuePairs(){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		for (Map.Entry<String,String> entry : params.entrySet()) {
		  String key = entry.getKey();
		  String value = entry.getValue();
		  paramList.add(new BasicNameValuePair(key, value));
		}
		return paramList;
	}
	
	public void addCommonParams(){
		addParam("sid", GlobalVar.SID);
		addParam("gg", GlobalVar.getGGNum());
		addParam("acnt", GlobalVar.showAccount);
		addParam("vps",GlobalVar.VPS);
		addParam("pver", "5");
		addParam("channel", GlobalVar.channel);
		if(GlobalVar.getProductType() != null && GlobalVar.getProductType().length()!=0)
		    addParam("prdtype", GlobalVar.getProductType());
		if(GlobalVar.imsi != null && GlobalVar.imsi.length()!=0)
		    addParam("imsi", GlobalVar.imsi);
		
		addParam("versioncode", GlobalVar.versionCode);
		addParam("csid", "1");
		if(GlobalVar.goId!=null && GlobalVar.goId.length()!=0){
		    addParam("goid", GlobalVar.goId);
		}
		if(GlobalVar.goAccountId != 0){
		    addParam("goaccount", GlobalVar.goAccountId+"");
		}
	}

    /**
     * onComplete is the last call a non-cancelled callback receives for each run.
     */
    public interface Callback extends BaseListener {

        void onNoNetwork(LegacyRequest request);

        void onResponse(LegacyRequest request, HttpResponse response);

        void onError(LegacyRequest request);
        
        void onComplete(LegacyRequest request);
    }

    /**
     * Values are appended without encoding, and a null GlobalVar value becomes the text "null".
     * resolution is the only field that is left out, and only when screenDisplay is null.
     */
    protected String buildUrl(String str) {
        StringBuffer mBuffer = new StringBuffer();
        mBuffer.append(str);    

        mBuffer.append("&channel=");
        mBuffer.append(GlobalVar.channel);

        mBuffer.append("&imei=");
        mBuffer.append(GlobalVar.getKA());

        mBuffer.append("&locale=");
        mBuffer.append(BurnApp.getWebLang());
        mBuffer.append("&macaddress=");
        mBuffer.append(GlobalVar.macAdr);

        mBuffer.append("&platform=");
        mBuffer.append("android"+ Build.VERSION.RELEASE);

        mBuffer.append("&producttype=");
        mBuffer.append(GlobalVar.getProductType());

        if(GlobalVar.screenDisplay != null) {
            mBuffer.append("&resolution=");
            mBuffer.append(GlobalVar.screenDisplay.x+"_"+GlobalVar.screenDisplay.y);
        }

        mBuffer.append("&softid=");
        mBuffer.append(GlobalVar.BURN_SOFT_ID);

        mBuffer.append("&token=");
        mBuffer.append(GlobalVar.freeToken);

        mBuffer.append("&version=");
        mBuffer.append(GlobalVar.freeVersionName);

        mBuffer.append("&versionname=");
        mBuffer.append(GlobalVar.freeVersionName);

        mBuffer.append("&versioncode=");
        mBuffer.append(GlobalVar.freeVersionCode);

        mBuffer.append("&vps=");
        mBuffer.append(GlobalVar.VPS);

        mBuffer.append("&userid=");
        mBuffer.append(UserModel.ggid);

        mBuffer.append("&isUserBuy=");
        mBuffer.append(GlobalVar.isUserBuy()?1:0);


        return mBuffer.toString();
    }
}

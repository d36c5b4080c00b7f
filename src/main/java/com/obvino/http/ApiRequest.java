/*
 * Builds one HTTP call to the app's API and runs it on a worker thread, with an optional file
 * cache of the raw response named by a signature of the full URL. Callers fill query params and
 * form body params, set a callback, then call start(), which hands the object to RequestExecutor.
 * run() adds shared session and device fields, builds the URL, replays any cached copy, and sends
 * the request. Response bytes go through handleResponse into dispatchParser, which routes them to
 * ResponseParser or to a DataCallback; the callback is held weakly unless it is registered as
 * strong.
 */
package com.obvino.http;

import android.os.Environment;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.ResponseParser;
import com.obvino.protocol.control.BaseControl;
import com.obvino.util.SignUtil;
import com.obvino.util.StatsRecorder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.utils.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiRequest implements Runnable
{
    private String url;
    private String contentType;

	/**
	 * Sent in the query string by buildUrl; as a HashMap it does not keep insertion order.
	 */
	private Map<String,String> params = new HashMap<String, String>();
	/**
	 * Form fields; once non-empty, createRequest sends a POST instead of a GET.
	 */
	private Map<String,String> bodyParams = new HashMap<String, String>();

    /**
     * Keeps a strong reference so the weakly held callback cannot be collected while this request
     * is alive.
     */
    private RequestCallback strongCallback = null;
	private WeakReference<RequestCallback> callbackRef = null;
    private int funId = 0;
    private boolean useCache = false;
    /**
     * When false, the cache file is not replayed, but a fresh copy is still written if useCache is
     * true.
     */
    private boolean readCache = true;
    private ProtocolType parserType = null;
    private boolean running = false;
    /**
     * Appended to GlobalVar.http_host when no explicit url is set, with every '?' removed.
     */
    private String pathSuffix = "";
	private HttpResponse response = null;
    private boolean skipQuery = false;
    /**
     * Incremented on each doRequest and reset to 1 after a handled response; it is only logged.
     */
    private int repeatCount = 0;
    private boolean parsed = false;
    private boolean success = false;

    private String label = null;
    /**
     * Set only through setCacheKey; run() signs the URL into its own local key instead.
     */
    private String cacheKey;
    private LocalSettings settings;
    public ApiRequest()
    {
        super();
        settings = LocalSettings.getInstance();
    }

	/**
	 * Seeds the query with funid, channel, user id and union id read from GlobalVar now, not when
	 * the request runs.
	 */
	public ApiRequest(int funId) {
		super();
		this.funId = funId;
		
		addParam("funid", Integer.toString(funId));
		addParam("qudao", GlobalVar.channel);
		addParam("userid", GlobalVar.getGGNum());
		addParam("unionid", GlobalVar.UNION_ID);

        settings = LocalSettings.getInstance();

	}
	/**
	 * Parses a string such as "x?funid=12&a=b" into params funid=12 and a=b, and sets funId to 12.
	 * Without a '?', no params are added. The part before '?' is not stored, so url stays unset
	 * unless setUrl is called.
	 */
	public ApiRequest(String funId) {
		super();
		String[] stuff = funId.split("\\?");
		if(stuff.length>1){
			String[] ss = stuff[1].split("&");
			
			for (String s : ss) {
				try{
				    // A piece with no '=' becomes a key with an empty value; "a=b=c" keeps only
				    // "b" as the value.
				    String[] xx=s.split("=");
				    String key="",value="";
                    if(xx.length>0)
                        key=xx[0];
                    if(xx.length>1) {
                        value = xx[1];
                    }

					addParam(key, value);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			try{
				// A funid that is not a number is caught and leaves funId at 0.
				if(params.containsKey("funid")){
					String f = params.get("funid");
					this.funId=Integer.parseInt(f);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addParam(String key, int value) {
        params.put(key, Integer.toString(value));
	}
	public void addBodyParam(String key, String value) {
		bodyParams.put(key, value);
	}

    protected Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A body param shadows a query param with the same key; returns null when neither map has the
     * key.
     */
    public Object getParam(String key){
        Object value = bodyParams.get(key);
        if(value!=null){
            return value;
        }

        return params.get(key);
    }
	public void setParserType(ProtocolType parserType) {
		this.parserType = parserType;
	}


    public String getContentType() {
        return contentType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(RequestCallback callback) {
        setCallback(callback, false);
    }

    /**
     * The callback is always held weakly; isStrong also pins it in strongCallback so it lives as
     * long as this request.
     */
    public void setCallback(RequestCallback callback, boolean isStrong)
	{
        this.callbackRef = new WeakReference<RequestCallback>(callback);

		if(isStrong){
			this.strongCallback = callback;
		}
    }
	
	/**
	 * Returns null once the weak reference is cleared; unlike isCallbackAlive, it does not check
	 * isCancelled().
	 */
	private RequestCallback getCallback(){
        if(callbackRef!=null && callbackRef.get()!=null){
            return callbackRef.get();
        }else{
            return null;
        }
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }
	/**
	 * Runs asynchronously; RequestExecutor drops the request without notice if its init(Context)
	 * was never called.
	 */
	public void start(){
		RequestExecutor.getInstance().execute(this);
	}

	/**
	 * Content-Type comes from the caller because GET and POST use different defaults in
	 * createRequest.
	 */
	protected void addHeaders(AbstractHttpMessage apply, String defaultContentType) {
        apply.addHeader("Accept",
                "application/json;charset=utf-8, application/octet-stream, application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, application/json, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
        apply.addHeader("Accept-Encoding",
                "gbk, utf-8, utf-16, iso-8859-1;q=0.6, identity;q=0.1");
        apply.addHeader("Content-Type", defaultContentType);
	}
	/**
	 * 生成URL
	 */
	public String buildUrl(){
		// Example: host "h/", pathSuffix "api?" and params {funid=3} give "h/api?funid=3". Keys
		// and values are appended as they are, without URL encoding, and with no params the result
		// ends in a bare '?'.
		StringBuilder sb = new StringBuilder();
        if(TextUtils.isEmpty(url)){
            sb.append(GlobalVar.http_host).append(pathSuffix.replace("?", ""));
        }else{
            sb.append(url);
        }
        if(!skipQuery){
            sb.append("?");
        }

        // Pairs follow HashMap iteration order, so the same params always give the same order
        // within one map but not insertion order.
        if(params.size()>0 && !skipQuery){
			Iterator<Map.Entry<String, String>> iterator = params
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				sb.append(next.getKey() + "=" + next.getValue());
				if (iterator.hasNext())
					sb.append("&");
			}
		}
		return sb.toString();
	}
	
	/**
	 * UrlEncodedFormEntity encodes these pairs when createRequest builds the POST body.
	 */
	private List<NameValuePair> toNameValuePairs(){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        for (Map.Entry<String,String> entry : bodyParams.entrySet()) {
			  String key = entry.getKey();
			  String value = entry.getValue();
			  paramList.add(new BasicNameValuePair(key, value));
			}
		return paramList;
	}
	
	/**
	 * Called from run() and isCached(); maps overwrite, so repeated calls replace keys rather than
	 * duplicate them. pver and locale go in the query string and therefore into the cache key,
	 * while the rest go in the form body. Because csid is always added, every request sent from
	 * run() becomes a POST.
	 */
	public void addCommonParams(){
		addParam("pver", "5");
		
		addBodyParam("sid", GlobalVar.SID);
		addBodyParam("gg", GlobalVar.getGGNum());
		addBodyParam("acnt", GlobalVar.showAccount);
		addBodyParam("vps",GlobalVar.VPS);
		addBodyParam("channel", GlobalVar.channel);
		addBodyParam("mac", GlobalVar.macAdr);
		// Optional fields are sent only when they are non-null and non-empty.
		if(GlobalVar.getProductType() != null && GlobalVar.getProductType().length()!=0)
		    addBodyParam("prdtype", GlobalVar.getProductType());
		if(GlobalVar.imsi != null && GlobalVar.imsi.length()!=0)
		    addBodyParam("imsi", GlobalVar.imsi);
		if(GlobalVar.getKA()!= null && GlobalVar.getKA().length()!=0)
			addBodyParam("imei", GlobalVar.getKA());

		addBodyParam("versioncode", GlobalVar.versionCode);
		addBodyParam("csid", "1");
		
		if(GlobalVar.goId!=null && GlobalVar.goId.length()!=0){
		    addBodyParam("goid", GlobalVar.goId);
		}
		if(GlobalVar.goAccountId != 0){
		    addBodyParam("goaccount", GlobalVar.goAccountId+"");
		}
		if(GlobalVar.isHtmlEnabled()){
			addBodyParam("ishtml", "1");
		}
		addBodyParam("mcountry", Locale.getDefault().getISO3Country());
		addBodyParam("token", GlobalVar.ggToken);
        addParam("locale", BurnApp.getWebLang());
	}

    public int getFunId() {
        return funId;
    }

    @Override
	public void run() {
        // True only while run() executes on the worker thread; isRunning() reads it.
        running = true;

		addCommonParams();


		// Spaces are removed before signing, so the cache key and the URL that is sent match.
		String url_str = buildUrl().replace(" ", "");

        // May hand a cached response to the parser before the network call, so a callback can
        // receive data twice: first from cache, then from the server.
        String cacheKey = readCache(url_str);

		DefaultHttpClient client = new DefaultHttpClient();

		HttpParams mParams = client.getParams();
        // A type of -1 means no network. No request is made and onNoNetwork is called instead.
        if (NetworkType.getType(RequestExecutor.getInstance().getContext()) == -1) {
            if (isCallbackAlive()) {
                callbackRef.get().onNoNetwork(this);
            }
        } else{
            // Disables the "Expect: 100-continue" handshake, so the POST body is sent at once.
            mParams.setBooleanParameter("http.protocol.expect-continue", false);
            mParams.setParameter("http.useragent",
                    "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like" +
                            "Gecko) Version/4.0 Mobile Safari/533.1 ");
            // 20000 ms is used both as the socket read timeout and as the connect timeout.
            mParams.setParameter("http.socket.timeout",
                    20000);
            mParams.setParameter("http.connection.timeout",
                    20000);

            doRequest(url_str, client, cacheKey);
        }


        if (isCallbackAlive()) {
            callbackRef.get().onError(this);
        }

        running = false;
	}

    /**
     * Every exception from execute or from parsing is caught here, so run() always continues to
     * its closing step. The client's connections are shut down in finally whatever the outcome. A
     * status other than 200 skips handleResponse, so that body is neither parsed nor cached.
     */
    private void doRequest(String url_str, DefaultHttpClient client, String cacheKey) {
        if(TextUtils.isEmpty(url_str) || client==null){
            return;
        }

        try {
            Logger.log("adsdk repeatCount:" + repeatCount + "/////" + url_str);
            repeatCount++;

            response = client.execute(createRequest(url_str));

            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                success=true;

                Logger.log("Success///////"+url_str);
                Logger.log("cacheKey///////"+cacheKey);
                handleResponse(cacheKey, response);
            }

        }catch (ConnectTimeoutException e) {
            e.printStackTrace();
            success = false;
            handleError(e,url_str);
        }catch (SocketTimeoutException e) {
            e.printStackTrace();
            success = false;
            handleError(e,url_str);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            handleError(e,url_str);
        }finally {
            if(client!=null){
                // 当HttpClient实例不再需要，
                //并且即将走出其作用域时，有必要用
                //ClientConnectionManager的
                //shutdown() 方法将其所管理的所有连接都关闭。
                client.getConnectionManager().shutdown();
            }
        }

        if(!success){
            Logger.log(url_str + "/////Failed");
            if (isCallbackAlive()) {
                callbackRef.get().onSuccess(this);
            }
        }

    }

    private void handleError(Exception e, String url) {
    }

    /**
     * Reads the whole entity into memory once. When caching, it offers the bytes to a
     * ProtocolCallback and writes them to the cache file. It then wraps them in a StreamResponse
     * marked not-from-cache for parsing.
     */
    private void handleResponse(String cacheKey, HttpResponse resp) throws Exception {
    	if(resp==null){
            Logger.log(url+"/////Failed");
            return;
        }

        int statusCode = resp.getStatusLine().getStatusCode();

        // Records one stats entry per handled response in the form "url;status".
        StatsRecorder.getInstance().record(
                "request",
                url+";"+statusCode);

        DataInputStream stream = null;
        HttpEntity respEntity = resp.getEntity();

        boolean need2Parser = true;
        Logger.log("cacheKey///////"+cacheKey);

        if (respEntity != null) {
            byte[] respBytes = EntityUtils.toByteArray(respEntity);

            if (respBytes != null) {
                stream = new DataInputStream(new ByteArrayInputStream(
                        respBytes));
            }
            // When caching, a ProtocolCallback decides through saveBytes whether parsing follows:
            // false stops parsing, but the file is still written below.
            if(useCache) {
                if (isCallbackAlive()) {
                    if(callbackRef.get() instanceof ProtocolCallback){
                        boolean willSave = ((ProtocolCallback) callbackRef.get()).saveBytes(GlobalVar.cachePath,
                                cacheKey, respBytes);
                        need2Parser = willSave;
                    }
                }
                writeCacheFile(GlobalVar.cachePath, cacheKey, respBytes);
                // Rebuilds the stream over the same bytes; nothing was read from the first one, so
                // the parser sees identical data.
                if (respBytes != null) {
                    stream = new DataInputStream(new ByteArrayInputStream(
                            respBytes));
                }
            }


        }

        Logger.log("need2Parser///////"+need2Parser);
        if(need2Parser && stream!=null){
            StreamResponse streamResponse = new StreamResponse(stream, false);
            dispatchParser(streamResponse, this);
        }else{
            Logger.log(url+"/////Failed");
        }

        repeatCount = 1;
        parsed = false;

    }


    /**
     * The caller's contentType replaces either default, but only as a header; the POST body is
     * always form-encoded UTF-8.
     */
    protected HttpUriRequest createRequest(String url_str) throws UnsupportedEncodingException {
        HttpRequestBase result;
        if(bodyParams!=null && bodyParams.size() > 0){
            HttpPost httpPost = new HttpPost(url_str);
            result = httpPost;

            String contentTypeRequest=null;
            if(TextUtils.isEmpty(contentType)){
                contentTypeRequest="application/x-www-form-urlencoded; charset=UTF-8";
            }else{
                contentTypeRequest=contentType;
            }
            addHeaders(httpPost, contentTypeRequest);
            httpPost.setEntity(new UrlEncodedFormEntity(toNameValuePairs(), "UTF-8"));
        }
        else{
            HttpGet httpGet = new HttpGet(url_str);
            result = httpGet;
            String contentTypeRequest=null;
            if(TextUtils.isEmpty(contentType)){
                contentTypeRequest="application/xml";
            }else{
                contentTypeRequest=contentType;
            }
            addHeaders(httpGet, contentTypeRequest);
        }
        return result;
    }

    /**
     * Always returns the signature of url_str, which later names the cache file under
     * GlobalVar.cachePath. Only when useCache and readCache are both true and external storage is
     * mounted does it look for that file. A file it finds is parsed as cached=true through the
     * same dispatchParser path as a live response.
     */
    private String readCache(String url_str) {
        String cacheKey = SignUtil.getInstance().sign(url_str);
        if(useCache && readCache) {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File dir = new File(GlobalVar.cachePath);
                    // A missing folder is created, and since no cache file can exist in it yet,
                    // nothing is read.
                    if (!dir.exists()) {

                        dir.mkdirs();
                    } else {
                        File cache = new File(GlobalVar.cachePath + cacheKey);
                        if (!cache.exists()) {
                            return cacheKey;
                        }
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(cache);
                            DataInputStream stream = new DataInputStream(is);
                            StreamResponse streamResponse = new StreamResponse(stream, true);
                            dispatchParser(streamResponse, this);


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }catch (OutOfMemoryError e) {
                // An OutOfMemoryError while parsing a large cache file is absorbed, so the network
                // request still runs.
                System.gc();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheKey;
    }

    /**
     * Guards callbacks that must not fire for a collected or cancelled listener.
     */
    private boolean isCallbackAlive() {
        return callbackRef!=null
                && callbackRef.get()!=null
                && !callbackRef.get().isCancelled();
    }

    /**
     * Uses one of three routes. With no parserType it calls ResponseParser.handleResponse. With
     * NOTPARSER the raw stream goes to deliverResult. Any other type goes to
     * ResponseParser.dispatch with that type.
     */
    protected void dispatchParser(StreamResponse streamResponse, ApiRequest request) throws Exception {

        if(streamResponse==null){
            return;
        }
        if(parserType==null){
            ResponseParser.handleResponse(streamResponse, this);
        }else if(parserType ==ProtocolType.NOTPARSER){
            deliverResult(streamResponse);
        }else{
            ResponseParser.dispatch(streamResponse, this, parserType);
        }
    }

    /**
     * Writes the bytes to cachePath+cacheKey; the two are joined directly, so cachePath must end
     * with a separator. If writing fails, the file is deleted so readCache never finds a partial
     * copy. Nothing happens when external storage is not mounted.
     */
    protected void writeCacheFile(String cachePath, String cacheKey, byte[] respBytes) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(cachePath + cacheKey);
            FileOutputStream fos = null;
            boolean written = false;
            try {
                fos = new FileOutputStream(file);
                fos.write(respBytes);
                fos.close();
                // Cleared after a successful close so finally does not close the stream a second
                // time.
                fos = null;
                written = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!written) {
                    file.delete();
                }
            }
        }
    }

	public boolean isCached() {
        // Common params are added first, so the URL and its signature match the key run() will
        // compute.
        addCommonParams();
        boolean hasCache=false;
        String url_str = buildUrl();
        String cacheKey = SignUtil.getInstance().sign(url_str);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mFile = new File(GlobalVar.cachePath + cacheKey);
            if(mFile.exists()){
                hasCache=true;
            }
        }
        return hasCache;
    }

    public HttpResponse getResponse(){
		return response;
	}
	/**
	 * Returns -1 before any response has arrived, or when execute threw before returning one.
	 */
	public int getStatusCode(){
		if(response!=null){
			return response.getStatusLine().getStatusCode();
		}else{
			return -1;
		}
	}
    public boolean isRunning(){
        return running;
    }

    public boolean isCallbackNull(){
        return getCallback()==null;
    }

    /**
     * Called from the parsing side. A callback that implements both ResultCallback and
     * ProtocolCallback gets both calls, with onResult first.
     */
    public void deliverControl(BaseControl control, boolean parserCompleted){
        RequestCallback callback = getCallback();
        if(isCallbackNull()){
            return;
        }
		if(callback instanceof ResultCallback){
			ResultCallback resultCallback = (ResultCallback) callback;
			resultCallback.onResult(this, control);
		}
        if(callback instanceof ProtocolCallback){
            ProtocolCallback protocolCallback = (ProtocolCallback) callback;
            protocolCallback.onResponse(this, parserCompleted, control);
        }

    }
    /**
     * Only DataCallback listeners receive raw streams; other callback types get nothing on the
     * NOTPARSER route.
     */
    public void deliverResult(StreamResponse streamResponse){

        RequestCallback callback = getCallback();
        if(isCallbackNull()){
            return;
        }
        if(callback instanceof DataCallback){
            DataCallback dataCallback = (DataCallback) callback;
            dataCallback.onStreamResult(this, streamResponse);
        }

    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setSkipQuery(boolean skipQuery) {
        this.skipQuery = skipQuery;
    }
}

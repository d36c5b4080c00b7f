/*
 * Fires one uncached request, function 4563, parsed as JSON, and its callback hands the returned
 * text to TokenParser and saves the token. Every other callback is empty and cancellation is never
 * reported.
 */
package com.obvino.init;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.account.TokenParser;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 请求并解析Json数据
 */
public class JsonSyncRequester{

    public static int lastRequestId = -1;
    private static ArrayList<Object> pendingRequests = new ArrayList<Object>();

    public static void sendJsonParseRequest(){
        ApiRequest request = new ApiRequest(4563);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {
            @Override
            public void onNoNetwork(ApiRequest request) {

            }

            @Override
            public void onSuccess(ApiRequest request) {

            }

            @Override
            public void onError(ApiRequest request) {

            }

            @Override
            public void onResult(ApiRequest request, BaseControl data) {
                // Only a NamedControl result carries the text; any other result is ignored, and a
                // JSON parse failure is only printed.
                if (data != null && data instanceof NamedControl) {
                    String result = ((NamedControl) data).getText();
                    try {
                        TokenParser parser = new TokenParser(result);
                        parser.saveToken();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, true);
        // The cache is turned off so each call goes to the server.
        request.setUseCache(false);
        request.start();
    }
}

/*
 * Signs an HTTP request. It joins the method, URI, canonical query string and payload with
 * newlines, takes an HMAC-SHA256 over the result with the client secret as key, and encodes the
 * digest with Base64Util.
 */
package com.tortetix.crypto;

import com.tortetix.sdk.GomoLogger;

public class RequestSigner {
    private static String computeSignature(String clientSecret, String toCompute) {
        byte[] stringHashed = HmacUtils.computeHmacOfStrings(clientSecret, toCompute);
        String signature = Base64Util.encodeToString(stringHashed);
        GomoLogger.log("signature:" + signature);
        return signature;
    }

    public static String buildSignature(String httpMethod, String queryUri, String clientSecret, String canonicalQueryString, String requestPayload) {
        GomoLogger.log("method : " + httpMethod);
        GomoLogger.log("queryUri : " + queryUri);
        GomoLogger.log("queryString : " + canonicalQueryString);
        GomoLogger.log("payload : " + requestPayload);
        // For example, GET, /v1/orders, a=1 and an empty payload join as GET, newline, /v1/orders,
        // newline, a=1, newline. A null part is appended as the text null.
        String stringActual = httpMethod + '\n' + queryUri + '\n' + canonicalQueryString + '\n' + requestPayload;
        String signature = computeSignature(clientSecret, stringActual);
        return signature;
    }
}

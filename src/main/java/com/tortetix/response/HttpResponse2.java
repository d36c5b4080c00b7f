/*
 * Holds one HTTP response, built through its nested Builder. Callers set the status, body, headers
 * and server details on the Builder and call build. The constructor then copies every field and,
 * when GomoLogger is enabled, writes a log block. isSuccess treats 2xx status codes as success, on
 * both the response and the builder.
 */
package com.tortetix.response;

import android.text.TextUtils;

import com.tortetix.sdk.GomoLogger;

import java.util.List;
import java.util.Map;

public class HttpResponse2 {
    private final int statusCode;
    private final String message;
    private String server;
    private boolean gomoServer;
    private final String reason;
    private final String url;
    private final int errorCode;
    private final String body;
    /**
     * Assigned from the builder by reference, so the response and the builder share one map.
     */
    private Map<String, java.util.List<String>> headers;

    public HttpResponse2(Builder builder) {
        super();
        statusCode = builder.statusCode;
        message = builder.message;
        reason = builder.reason;
        url = builder.url;
        errorCode = builder.errorCode;
        body = builder.body;
        server = builder.server;
        headers = builder.headers;
        gomoServer = builder.gomoServer;
        // Logging reads from the builder, not the new fields, and runs only when enabled, so
        // disabled logging builds no strings.
        if (GomoLogger.isEnabled()) {
            logResponse(builder);
        }
    }

    /**
     * Static and synchronized so that concurrent responses write their log blocks one at a time.
     * Any exception is caught, so a logging failure never stops construction.
     */
    private static synchronized void logResponse(Builder builder) {
        try {
            GomoLogger.print("gomo_http", "========response'log===================");
            GomoLogger.log("gomo_http", "statusCode : "
                    + builder.statusCode);
            GomoLogger.log("gomo_http", "server : "
                    + builder.server);
            GomoLogger.log("gomo_http", "isGomoServer : "
                    + builder.gomoServer);
            // Empty or null messages are skipped, while the body is always logged, even when null.
            if (!TextUtils.isEmpty(builder.message)) {
                GomoLogger.log("gomo_http", "message : "
                        + builder.message);
            }
            GomoLogger.log("gomo_http", "body : " + builder.body);
            Map<String, java.util.List<String>> head = builder.headers;
            if (head != null && head.size() > 0) {
                GomoLogger.log("gomo_http", "head : "
                        + builder.headers.toString());
            }
            GomoLogger.print("gomo_http", "========response'log=================end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, java.util.List<String>> getHeaders() {
        return headers;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Covers 200 through 299: 204 gives true, while 304 and 0 (a status never set) give false.
     */
    public boolean isSuccess() {
        return this.statusCode >= 200 && this.statusCode < 300;
    }

    public String getBody() {
        return body;
    }

    /**
     * Fields start at Java defaults, so an unset status code is 0 and an unset body or headers map
     * is null.
     */
    public static class Builder {
        private int statusCode;
        private String message;
        private String reason;
        private String url;
        private int errorCode;
        private String body;
        private String server;
        private boolean gomoServer;
        private Map<String, java.util.List<String>> headers;

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder setHeaders(
                Map<String, java.util.List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setGomoServer(boolean gomoServer) {
            this.gomoServer = gomoServer;
            return this;
        }

        public HttpResponse2 build() {
            return new HttpResponse2(this);
        }

        /**
         * The same 2xx test as on the response, usable before build is called.
         */
        public boolean isSuccess() {
            return this.statusCode >= 200 && this.statusCode < 300;
        }
    }
}

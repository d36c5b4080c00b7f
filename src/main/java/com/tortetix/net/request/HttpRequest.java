package com.tortetix.net.request;

import com.tortetix.crypto.RequestSigner;
import com.tortetix.net.HttpMethod;
import com.tortetix.response.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the pay gateway: base url and path, the parameters as the query string (sorted
 * by name, null values left out), headers, and for POST a UTF-8 body. A signed request carries
 * in its signature header RequestSigner's signature of method, path, query string and body, made
 * when it is sent.
 */
public class HttpRequest {
    private static final int TIMEOUT_MS = 15000;

    private final HttpMethod method;
    private final String baseUrl;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String body;
    private final String signedHeader;
    private final String signatureKey;

    private HttpRequest(Builder builder) {
        method = builder.method;
        baseUrl = builder.baseUrl;
        path = builder.path;
        params = new TreeMap<>(builder.params);
        headers = new LinkedHashMap<>(builder.headers);
        body = builder.body;
        signedHeader = builder.signedHeader;
        signatureKey = builder.signatureKey;
    }

    private String queryString() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    public HttpResponse2 execute() throws IOException {
        String query = queryString();
        String url = baseUrl + path + (query.length() > 0 ? "?" + query : "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (signedHeader != null) {
                conn.setRequestProperty(signedHeader,
                        RequestSigner.buildSignature(method.name(), path, signatureKey, query, body));
            }
            if (method == HttpMethod.POST && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse2.Builder()
                    .setStatusCode(status)
                    .setMessage(conn.getResponseMessage())
                    .setUrl(url)
                    .setServer(conn.getHeaderField("Server"))
                    .setHeaders(conn.getHeaderFields())
                    .setBody(in == null ? "" : read(in))
                    .build();
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static class Builder {
        private HttpMethod method = HttpMethod.GET;
        private String baseUrl = "";
        private String path = "";
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private String signedHeader;
        private String signatureKey;

        public Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        /** A header added again replaces the earlier value. */
        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * The key of the body crypto that the caller's X-Crypto header names. That crypto is the
         * gateway's and is not in this tree, so the body is sent as it is.
         */
        public Builder setSecretKey(String secretKey) {
            return this;
        }

        /** With sign false the request goes unsigned. */
        public Builder addSignedHeader(boolean sign, String headerName, String signatureKey) {
            this.signedHeader = sign ? headerName : null;
            this.signatureKey = signatureKey;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}

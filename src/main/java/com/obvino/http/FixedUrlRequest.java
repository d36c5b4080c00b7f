/*
 * Sends its constructor string unchanged as the URL; buildUrl ignores the host, pathSuffix and all
 * query params, but form body params are still posted.
 */
package com.obvino.http;

import com.obvino.protocol.ProtocolType;

/**
 * 不处理url中的参数的request
 */
@Deprecated
public class FixedUrlRequest extends ApiRequest {

    private String fixedUrl = null;

    public FixedUrlRequest(String url_str, ProtocolType type) {
        super(url_str);
        this.fixedUrl = url_str;
        setParserType(type);
    }

    @Override
    public String buildUrl() {
        return fixedUrl;
    }
}

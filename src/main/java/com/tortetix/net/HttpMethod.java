package com.tortetix.net;

public enum HttpMethod {
    GET,
    POST
}

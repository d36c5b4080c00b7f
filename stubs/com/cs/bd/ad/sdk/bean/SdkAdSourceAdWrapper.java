/*
 * Stand-in for the cs ad SDK's wrapper of one network ad, which no registry serves. None is ever handed out.
 */
package com.cs.bd.ad.sdk.bean;

public class SdkAdSourceAdWrapper {

    private Object adObject;

    public Object getAdObject() {
        return adObject;
    }
}

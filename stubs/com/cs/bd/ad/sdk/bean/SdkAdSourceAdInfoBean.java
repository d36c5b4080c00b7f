/*
 * Stand-in for the cs ad SDK's list of network ads, which no registry serves. None is ever handed out.
 */
package com.cs.bd.ad.sdk.bean;

import java.util.List;

public class SdkAdSourceAdInfoBean {

    private List<SdkAdSourceAdWrapper> adViewList;

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}

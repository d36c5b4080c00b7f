/*
 * Stand-in for the cs ad SDK's load result, which no registry serves. The stand-in SDK never loads
 * an ad, so none is ever handed out.
 */
package com.cs.bd.ad.bean;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {

    private int adType;
    private SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private BaseModuleDataItemBean moduleDataItemBean;
    private List<AdInfoBean> adInfoList;

    /** 2: the ad comes from an ad network SDK; otherwise an offline ad. */
    public int getAdType() {
        return adType;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }
}

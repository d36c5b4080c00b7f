/*
 * Stand-in for the cs ad SDK's offline ad record, which no registry serves. None is ever handed out.
 */
package com.cs.bd.ad.bean;

public class AdInfoBean {

    private String icon;

    public String getIcon() {
        return icon;
    }
}

/*
 * Holds per-payment reporting data: request URL, payment provider and sub-provider, response time,
 * HTTP code, error code and message, SDK version, and a flag. The provider string is mapped to a
 * small number by getTranProviderNumber. toString prints every field, including that number, in
 * one line for logging.
 */
package com.tortetix.gomopay.bean;

public class PaymentInfo {

    private String url = "";
    private String tranProvider = "";
    private String subTranProvider = "";
    private int responseTime = 0;
    /**
     * httpCode and errorCode both start at 200 and stay there until a setter changes them.
     */
    private int httpCode = 200;
    private String sdkVersion = "1.5.0";
    private int errorCode = 200;
    private String errorMsg = "";
    private boolean isNeedStatic = false;

    /**
     * Provider names compared case-insensitively by getTranProviderNumber. GOOGLE_PAY has no
     * number of its own and maps to 0, like any other unknown value.
     */
    public static final String GOOGLE_PAY = "google";
    public static final String MOL_PAY_TYPE = "mol";
    public static final String CODA_PAY_TYPE = "coda";
    public static final String UNIPIN_PAY_TYPE = "unipin";

    private int tranProviderNumber;

    public boolean isNeedStatic() {
        return isNeedStatic;
    }

    public void setNeedStatic(boolean needStatic) {
        isNeedStatic = needStatic;
    }

    /**
     * Checks tranProvider for null before calling getTranProviderNumber, because that method calls
     * toLowerCase on it. A null provider prints as number 0 and the text null.
     */
    @Override
    public String toString() {
        return "PaymentInfo{" +
                "url='" + url + '\'' +
                ", tranProviderNumber=" + (tranProvider == null ? 0 : getTranProviderNumber()) +
                ", tranProvider='" + tranProvider + '\'' +
                ", subTranProvider='" + subTranProvider + '\'' +
                ", responseTime=" + responseTime +
                ", httpCode=" + httpCode +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", isNeedStatic=" + isNeedStatic +
                '}';
    }

    public PaymentInfo() {
    }

    public String getUrl() {
        return url;
    }

    public String getTranProvider() {
        return tranProvider;
    }

    public void setTranProvider(String tranProvider) {
        this.tranProvider = tranProvider;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lowercases tranProvider and matches it against the constants. For example "MOL" becomes
     * "mol" and returns 1, "Coda" returns 2, "UNIPIN" returns 3, and "google" or "" returns 0.
     * tranProvider must be non-null here, since toLowerCase on null throws NullPointerException.
     */
    public int getTranProviderNumber() {
        if (MOL_PAY_TYPE.equals(tranProvider.toLowerCase())) {
            return 1;
        } else if (CODA_PAY_TYPE.equals(tranProvider.toLowerCase())) {
            return 2;
        } else if (UNIPIN_PAY_TYPE.equals(tranProvider.toLowerCase())) {
            return 3;
        } else {
            return 0;
        }
    }

    public String getSubTranProvider() {
        return subTranProvider;
    }

    public void setSubTranProvider(String subTranProvider) {
        this.subTranProvider = subTranProvider;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}

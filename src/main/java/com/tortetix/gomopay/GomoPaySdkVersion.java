/*
 * Holds the SDK build string; the private constructor blocks instances.
 */
package com.tortetix.gomopay;

/**
 * 版本
 */
public class GomoPaySdkVersion {
    private GomoPaySdkVersion() {
    }

    public static final String BUILD = "1.5.0";
}

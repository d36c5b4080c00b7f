package com.tortetix.gomopay;

/**
 * Thrown when the SDK is used wrongly, for example before GomoPayApi.init.
 */
public class GomoPaySdkException extends IllegalArgumentException {

    public GomoPaySdkException(String message) {
        super(message);
    }

    public static void illegalArgument(String message) {
        throw new GomoPaySdkException(message);
    }
}

package com.tortetix.gomopay.googlepay.core;

/**
 *Result code
 */
public class PayResult {
    private int mResponse;
    private String mErrorCode;
    private String mMessage;

    public PayResult(int response, String message) {
        mErrorCode = "";
        mResponse = response;
        // A null, empty or whitespace-only message is replaced by the description
        // PayHelper.getResponseDesc gives for the code. Otherwise that description is appended, so
        // (3, "timeout") yields "timeout (response: " plus the description for 3 plus ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = PayHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + PayHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Same message rule as the two-argument constructor, but it stores errorCode as given, which
     * may be null, while the other constructor always sets "".
     */
    public PayResult(int response, String errorCode, String message) {
        mResponse = response;
        mErrorCode = errorCode;
        if (message == null || message.trim().length() == 0) {
            mMessage = PayHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + PayHelper.getResponseDesc(response) + ")";
        }
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only response 0 counts as success, and every other value, negative ones included, is a
     * failure.
     */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "PayResult: " + getMessage();
    }
}

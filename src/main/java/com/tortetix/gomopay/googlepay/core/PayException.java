/*
 * Checked exception that carries a PayResult, so a catch site can read the numeric response and
 * the built message. The exception's own message is the result's message, and a cause can be
 * chained.
 */
package com.tortetix.gomopay.googlepay.core;

/**
 * PayException
 */
public class PayException extends Exception {

    PayResult mResult;

    public PayException(PayResult result) {
        this(result, null);
    }

    public PayException(int response, String message) {
        this(new PayResult(response, message));
    }

    public PayException(PayResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PayException(int response, String message, Exception cause) {
        this(new PayResult(response, message), cause);
    }

    public PayResult getResult() {
        return mResult;
    }
}

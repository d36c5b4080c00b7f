package com.evrotia.sms;

public interface SmsListener {
	void onCodeReceived(String senderNumber, String messageBody);
	
	boolean isEnabled();

	/**
	 * The manager passes reason 1 when no new message matches, or when the matched body is empty.
	 */
	void onFallback(int reason, String param, String message);
}

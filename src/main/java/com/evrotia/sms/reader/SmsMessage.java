package com.evrotia.sms.reader;

import android.content.Context;

/**
 * One received SMS as read from the inbox: its ids, time, text, read flag, type and sender.
 */
public class SmsMessage {
	public final long messageId;
	public final long threadId;
	public final long timestamp;
	public final String messageBody;
	public final int readFlag;
	public final int messageType;
	public final String senderAddress;

	public SmsMessage(Context context, long messageId, long threadId, long timestamp, String messageBody,
			int readFlag, int messageType, String senderAddress) {
		this.messageId = messageId;
		this.threadId = threadId;
		this.timestamp = timestamp;
		this.messageBody = messageBody;
		this.readFlag = readFlag;
		this.messageType = messageType;
		this.senderAddress = senderAddress;
	}
}

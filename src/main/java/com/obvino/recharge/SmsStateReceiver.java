/*
 * Broadcast receiver for SMS intents: it reads the address and message extras and the action, and
 * checks the result code for the send and delivered actions.
 */
package com.obvino.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String address = intent.getStringExtra("sms_addr");
		String msg = intent.getStringExtra("sms_msg");
		String action = intent.getAction();
		
		if ("com.obvino.sms_send".equals(action)) {
			getResultCode();
		} else if ("com.obvino.sms_delivered".equals(action)) {
			getResultCode();
		}
	}

}

/*
 * Receives broadcasts and passes each one, together with this receiver, to the object returned by
 * a_2.a().
 */
package jb.activity.mbook.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.daemon.a_2;

public class Receiver1 extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		a_2.a().a(this, intent);
	}
}

/*
 * Unbindable service that only logs its creation and each start command, and returns START_STICKY
 * so the system recreates it after a kill.
 */
package jb.activity.mbook.guard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class Service3 extends Service {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("dev", "Service3::onCreate-->");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means clients can start this service but cannot bind to it.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("dev", "Service3::onStartCommand-->");
		return Service.START_STICKY;
	}
}

package jb.activity.mbook.guard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cs.bd.daemon.a_2;

/**
 * The guard service of the daemon's second process, the counterpart of Service1.
 */
public class Service2 extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("dev", "Service2::onCreate-->");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i("dev", "Service2::onStartCommand-->");
        a_2.a().a(this, intent);
        return Service.START_STICKY;
    }
}

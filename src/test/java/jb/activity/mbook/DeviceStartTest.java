package jb.activity.mbook;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.init.AppInitializer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.UserStore;

/**
 * A fresh install from the launcher: the device gets its id and its guest user at the start, keeps
 * both across a restart, and the account tab shows that user and the coins.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void aFreshInstallKeepsItsDeviceIdAndGuestUserAcrossARestart() throws Exception {
        launch();
        final String deviceId = GlobalVar.getKA();
        assertNotNull("the start makes a device id", deviceId);
        await("guest user", new Callable<Boolean>() {
            public Boolean call() {
                return UserModel.isLogin();
            }
        });
        UserStore.User user = AccountSession.server().users().byDevice(deviceId);
        assertEquals(user.ggid, UserModel.ggid);

        // A restart: the process's memory is gone, the app's files stay.
        GlobalVar.KA = null;
        GlobalVar.setGGNum("");
        UserModel.ggid = null;
        AccountSession.set(AppInitializer.class, null, "initialized", false);
        RuntimeEnvironment.getApplication().onCreate();
        AccountSession.server().users().setBalance(user.ggid, 30);
        BookFragmentActivity main = launch();
        assertEquals(deviceId, GlobalVar.getKA());
        assertEquals(user.ggid, UserModel.ggid);

        main.findViewById(R.id.bookstore_llyt_tabbar).findViewWithTag(4).performClick();
        final TextView coins = (TextView) main.findViewById(R.id.tv_account_tip);
        final String thirty = "30" + main.getString(R.string.vip_account_coin);
        await("the user's coins", new Callable<Boolean>() {
            public Boolean call() {
                return thirty.equals(coins.getText().toString());
            }
        });
        assertEquals(user.name, ((TextView) main.findViewById(R.id.tv_displayName)).getText().toString());
    }

    /** The launcher's intent, the splash, and the main screen it opens. */
    static BookFragmentActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        BookFragmentActivity main = (BookFragmentActivity) start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return main;
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}

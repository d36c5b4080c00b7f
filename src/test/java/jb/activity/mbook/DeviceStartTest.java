package jb.activity.mbook;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.help.HelpAboutActivity;
import com.obvino.init.AppInitializer;
import com.obvino.readpage.BookReadActivity;

import java.util.HashSet;
import java.util.Set;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.UserStore;
import jb.activity.mbook.guard.Service1;
import jb.activity.mbook.guard.Service2;

/**
 * The start from the launcher: a fresh install gets its device id and guest user and keeps both
 * across a restart, the account tab shows that user and the coins, a restart with one shelf book
 * stays on the main screen, the guard services start, and About shows the version.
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

        restart();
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

    @Test
    public void aRestartWithOneShelfBookOpensTheMainScreen() throws Exception {
        launch();
        BookManager.getInstance().addBook(1001, AccountSession.server().catalog().book(1001).name, "");
        restart();
        BookFragmentActivity main = launch();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(BookReadActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void theGuardServicesRunAfterTheStart() throws Exception {
        launch();
        Set<String> started = new HashSet<String>();
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0));
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(Service1.class.getName()));
        assertTrue(started.contains(Service2.class.getName()));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        BookFragmentActivity main = launch();
        main.findViewById(R.id.bookstore_llyt_tabbar).findViewWithTag(4).performClick();
        main.findViewById(R.id.rl_about_us).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(HelpAboutActivity.class, about).setup().get();
        assertEquals(shown.getString(R.string.burn_burn_current_version, "1.0"),
                ((TextView) shown.findViewById(R.id.help_ver)).getText().toString());
        // This build's product type ("abroad") shows the page row.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tb_about_facebook).getVisibility());
    }

    /** A restart: the process's memory is gone, the app's files stay. */
    static void restart() throws Exception {
        GlobalVar.KA = null;
        GlobalVar.setGGNum("");
        UserModel.ggid = null;
        AccountSession.set(AppInitializer.class, null, "initialized", false);
        RuntimeEnvironment.getApplication().onCreate();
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

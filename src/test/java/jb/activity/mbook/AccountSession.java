package jb.activity.mbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.http.RequestExecutor;
import com.obvino.prefs.DeviceInfo;
import com.obvino.prefs.UserInfoStore;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jb.activity.mbook.utils.PreferenceUtils;

import bookserver.BookServer;
import bookserver.UserStore;

/**
 * What the account tests share: one book server stand-in for the run, the app's hosts on it, the
 * application object the app's stores write through, and a device with no one signed in.
 */
public final class AccountSession {

    private static BookServer server;

    private AccountSession() {
    }

    /** Starts the server once and names it in mbook.server, as the app reads its address. */
    public static synchronized BookServer server() throws Exception {
        if (server == null) {
            server = BookServer.start(0);
            System.setProperty("mbook.server", server.address());
        }
        return server;
    }

    /**
     * A fresh device (its key is the device id the server knows it by) with no one signed in.
     * GlobalVar may already have been loaded by an earlier test, so its hosts are set from the
     * same address too.
     */
    public static void newDevice(String deviceKey) throws Exception {
        BookServer s = server();
        GlobalVar.host = s.address();
        GlobalVar.http_host = s.address() + "/api";
        GlobalVar.KA = deviceKey;
        GlobalVar.setGGNum("");
        GlobalVar.ggToken = "";

        Application app = RuntimeEnvironment.getApplication();
        // Kept where the app keeps its device id, so the first screen's start loads the same one.
        DeviceInfo.getInstance().init(app);
        DeviceInfo.getInstance().saveDeviceInfo();
        // The app's stores write through BurnApp.getInstance(); the test application is a plain
        // one, so BurnApp gets a wrapper around it.
        BurnApp burnApp = new BurnApp();
        set(ContextWrapper.class, burnApp, "mBase", app);
        set(BurnApp.class, null, "instance", burnApp);
        // BurnApp.onCreate, which does not run here, sets the locale the screens compare with.
        set(BurnApp.class, null, "currentLocale", PreferenceUtils.getLocaleSetting(app));
        // ... and hands the context to the SDK globals that its settings are read through.
        com.tencent.open.d.d_2.a(app);
        RequestExecutor.getInstance().init(app);
        UserInfoStore.getInstance().init(app);

        UserModel.ggid = null;
        UserModel.nickname = null;
        UserModel.avatarurl = null;
        UserModel.phone = null;
        UserModel.isVipUser = 0;
        set(UserModel.class, null, "cachedUserInfo", null);
        set(UserModel.class, null, "cachedExperience", null);
        UserModel.save();
        UserInfoStore.getInstance().saveUserInfo();
    }

    /** A fresh device signed in as the server's account for it, kept as the app keeps a session. */
    public static UserStore.User signedIn(String deviceKey) throws Exception {
        newDevice(deviceKey);
        UserStore.User user = server().users().loginDevice(deviceKey);
        UserModel.ggid = user.ggid;
        UserModel.nickname = user.name;
        GlobalVar.setGGNum(user.ggid);
        UserModel.save();
        UserInfoStore.getInstance().saveUserInfo();
        return user;
    }

    /**
     * A fresh install started from the launcher: the splash, then the main screen it opens, once
     * the main screen's sign-in of the device's guest is done.
     */
    public static Activity launch(String deviceKey) throws Exception {
        newDevice(deviceKey);
        // The user info as the start's network broadcast leaves it: asked for before the sign-in.
        set(UserInfoManager.class, null, "instance", null);
        UserInfoManager.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        await("the guest's sign-in", () -> UserModel.isLogin());
        return main;
    }

    /** Declares a screen to the package manager, as the manifest does for the app's own. */
    public static void declare(Class<?> activity) {
        ActivityInfo info = new ActivityInfo();
        info.name = activity.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    /** Opens the screen that the given screen started, which must be of the given type. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main thread's queue until the condition holds (requests answer on other threads). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Lays a window out at 480x800 and writes its picture to target/&lt;name&gt;.png. */
    public static void shot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The host lists the app's own running task with this activity on top, as a device does. */
    public static void runningTask(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The texts a view shows, one line each. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }
}

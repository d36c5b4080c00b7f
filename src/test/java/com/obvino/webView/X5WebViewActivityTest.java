package com.obvino.webView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Locale;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web screen loads the page its intent names. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

    @Test
    public void loadsTheUrlOfItsIntent() throws Exception {
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        // the locale that BurnApp.onCreate sets, read by every screen on BaseActivity
        set(BurnApp.class, null, "currentLocale", Locale.US);
        ActivityInfo info = new ActivityInfo();
        info.name = X5WebViewActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);

        String url = "http://127.0.0.1:8088/webApp/volcano/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebViewActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("url", url);
        X5WebViewActivity screen = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

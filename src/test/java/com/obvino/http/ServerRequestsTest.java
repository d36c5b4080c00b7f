package com.obvino.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.BaseControl;
import com.obvino.ui.TitledScreen;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.BookServer;

/** The app's requests against the book server stand-in, as the app's start and screens send them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start(0);
        System.setProperty("mbook.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theFirstScreenFetchesTheStartConfigAndSwitchesTheWebHost() throws Exception {
        TitledScreen.open();
        waitUntil(() -> !GlobalVar.startData.getTabs().isEmpty());
        assertEquals(server.address(), GlobalVar.http_prex + GlobalVar.startData.getTabs().get(0));
        assertEquals(server.address(), GlobalVar.host);
    }

    @Test
    public void withoutNetworkARequestReportsNoNetworkAndIsDone() throws Exception {
        TitledScreen.open();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        final StringBuilder calls = new StringBuilder();
        ApiRequest request = new ApiRequest(4002);
        request.setCallback(new ResultCallback() {
            public void onStart2(ApiRequest r) { calls.append("noNetwork "); }
            public void onSuccess(ApiRequest r) { calls.append("failed "); }
            public void onError(ApiRequest r) { calls.append("done"); }
            public void onResult(ApiRequest r, BaseControl c) { calls.append("result "); }
            public boolean isCancelled() { return false; }
        });
        request.start();
        waitUntil(() -> calls.toString().endsWith("done"));
        assertEquals("noNetwork done", calls.toString());
    }
}

package com.obvino.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.os.Environment;

import com.obvino.GlobalVar;
import com.obvino.download.DownloadListener2;
import com.obvino.download.DownloadManager;
import com.obvino.download.DownloadTask;
import com.obvino.download.SimpleDownloadTask;
import com.obvino.protocol.control.BaseControl;
import com.obvino.ui.TitledScreen;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import bookserver.BookServer;

/** The app's requests against the book server stand-in, as the app's start and screens send them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start(0);
        System.setProperty("mbook.server", server.address());
        AndroidUrlConnections.install();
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
            public void onNoNetwork(ApiRequest r) { calls.append("noNetwork "); }
            public void onSuccess(ApiRequest r) { calls.append("failed "); }
            public void onError(ApiRequest r) { calls.append("done"); }
            public void onResult(ApiRequest r, BaseControl c) { calls.append("result "); }
            public boolean isCancelled() { return false; }
        });
        request.start();
        waitUntil(() -> calls.toString().endsWith("done"));
        assertEquals("noNetwork done", calls.toString());
    }

    @Test
    public void aDownloadResumesWhereItStoppedAndCompletes() throws Exception {
        TitledScreen.open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = server.address() + "/files/font/1.ttf";
        byte[] whole;
        try (InputStream in = new URL(url).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            whole = out.toByteArray();
        }
        // A third of the file is already there from an earlier, stopped download.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fonts");
        dir.mkdirs();
        try (FileOutputStream part = new FileOutputStream(new File(dir, "1.ttf"))) {
            part.write(whole, 0, whole.length / 3);
        }
        final boolean[] finished = new boolean[1];
        SimpleDownloadTask task = new SimpleDownloadTask(url, dir.getAbsolutePath() + "/", "1.ttf");
        task.addListener(new DownloadListener2() {
            public void onCompleted(DownloadTask t) { finished[0] = true; }
            public void onProgress(DownloadTask t, int percent) { }
            public void onError(DownloadTask t, int type, Exception e) { }
            public void onPaused(DownloadTask t) { }
        });
        DownloadManager.getInstance().addTask(task.getKey(), task);
        waitUntil(() -> finished[0]);
        assertTrue(finished[0]);
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "1.ttf").toPath()));
    }
}

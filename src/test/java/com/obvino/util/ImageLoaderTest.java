package com.obvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Covers loaded as the app loads them: from the cover folder, else from the book server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String coverPath;

    /** Records what the loader hands over, and on which thread. */
    private static class Listener implements ImageLoader.ImageLoadListener {
        final boolean cancelled;
        Bitmap bitmap;
        String key;
        int calls;
        boolean onMainThread;

        Listener(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, String key) {
            this.bitmap = bitmap;
            this.key = key;
            calls++;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        coverPath = tmp.newFolder("cover").getAbsolutePath() + "/";
        ImageLoader.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Saves a small PNG as the cover file of url, as an earlier download would have. */
    private void writeCover(String url, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(coverPath + SignUtil.getInstance().sign(url)));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Runs what the loader thread posts to the main looper until the listener is called. */
    private static void waitFor(Listener listener) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (listener.calls == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("listener called once", 1, listener.calls);
    }

    @Test
    public void coverFromFileReachesListenerOnMainThreadThenComesFromMemory() throws Exception {
        String url = "http://127.0.0.1:1/cover/101.jpg";
        writeCover(url, Color.RED);
        ImageLoader loader = ImageLoader.getInstance();
        assertNull(loader.getCachedBitmap(url));

        Listener first = new Listener(false);
        assertNull(loader.loadImage(coverPath, url, first));
        waitFor(first);
        assertTrue(first.onMainThread);
        assertEquals(url, first.key);
        assertNotNull(first.bitmap);
        assertEquals(4, first.bitmap.getWidth());
        assertEquals(6, first.bitmap.getHeight());
        assertEquals(Color.RED, first.bitmap.getPixel(1, 1));

        // The second load is answered at once from the memory cache, and starts no load.
        Listener second = new Listener(false);
        assertSame(first.bitmap, loader.loadImage(coverPath, url, second));
        assertSame(first.bitmap, loader.getCachedBitmap(url));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, second.calls);
    }

    @Test
    public void cancelledListenerIsNotCalled() throws Exception {
        String cancelledUrl = "http://127.0.0.1:1/cover/201.jpg";
        String laterUrl = "http://127.0.0.1:1/cover/202.jpg";
        writeCover(cancelledUrl, Color.BLUE);
        writeCover(laterUrl, Color.GREEN);
        ImageLoader loader = ImageLoader.getInstance();

        Listener cancelled = new Listener(true);
        assertNull(loader.loadImage(coverPath, cancelledUrl, cancelled));
        // The loader thread takes loads in order, so once the later one is delivered the cancelled
        // one has been dealt with.
        Listener later = new Listener(false);
        loader.loadImage(coverPath, laterUrl, later);
        waitFor(later);

        assertEquals(0, cancelled.calls);
        assertNull(loader.getCachedBitmap(cancelledUrl));
        assertFalse(later.bitmap == null);
    }

    @Test
    public void coverMissingOnDiskIsDownloadedFromTheServerAndKept() throws Exception {
        bookserver.BookServer server = bookserver.BookServer.start(0);
        try {
            String url = server.address() + "/files/cover/1001.png";
            Listener listener = new Listener(false);
            ImageLoader.getInstance().loadImage(coverPath, url, listener);
            waitFor(listener);
            assertNotNull(listener.bitmap);
            assertTrue("the download is kept as the cover file",
                    new File(coverPath + SignUtil.getInstance().sign(url)).exists());
        } finally {
            server.stop();
        }
    }
}

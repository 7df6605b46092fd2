/*
 * Tests two utilities under Robolectric: ImageSpecialLoader against a local HttpServer that counts
 * its downloads, and CrashUtils as the default uncaught exception handler. The loader test runs as
 * one sequence: a first download to a file, a file hit, a memory hit, then lock, unlock and load
 * limits, so each step depends on the state the previous one left. The crash test blocks
 * System.exit with a security manager so the written log can be read, then restores the previous
 * manager and handler.
 */
package com.teltetra.utils;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Tries up to 300 rounds of 20 ms, about 6 s, idling the main looper each time so results
     * posted to it reach the views.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void imageSpecialLoaderDownloadsOnceThenShowsFromFileAndCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small valid PNG for the server to send every time.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            File dir = tmp.newFolder();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
            // The directory is given with a trailing slash, since the loader's file names are
            // joined onto it.
            ImageSpecialLoader loader = new ImageSpecialLoader(context, dir.getPath() + "/");

            ImageView first = new ImageView(context);
            loader.loadImage(first, base + "pic.png");
            waitUntil(() -> first.getDrawable() != null);
            assertNotNull(first.getDrawable());
            // The file is saved under the URL's last segment without its extension.
            assertTrue(new File(dir, "pic").length() > 0);

            // the id variant finds the file already there, then keeps the bitmap for the next call
            ImageView second = new ImageView(context);
            loader.loadImage(1, second, base + "pic.png");
            waitUntil(() -> second.getDrawable() != null);
            assertNotNull(second.getDrawable());
            ImageView cached = new ImageView(context);
            loader.loadImage(2, cached, base + "pic.png");
            // No waiting here: the kept bitmap is set while loadImage runs.
            assertNotNull(cached.getDrawable());
            // One download served all three loads.
            assertEquals(1, downloads.get());

            // while locked the id variant waits; once locked, only items within the load limits show
            ImageView waiting = new ImageView(context);
            ImageView outside = new ImageView(context);
            loader.lock();
            loader.setLoadLimit(3, 5);
            loader.loadImage(3, waiting, base + "other.png");
            // Id 9 lies outside the limit of 3 to 5 set just before.
            loader.loadImage(9, outside, base + "third.png");
            // Long enough that a load ignoring the lock would already have shown.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(waiting.getDrawable());
            loader.unlock();
            waitUntil(() -> waiting.getDrawable() != null);
            assertNotNull(waiting.getDrawable());
            // Reaching three downloads means third.png was fetched too, yet outside stays empty,
            // so the limit decides what is shown, not what is downloaded.
            waitUntil(() -> downloads.get() == 3);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(outside.getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void crashUtilsWritesTheCrashLogBeforeEndingTheProcess() throws Exception {
        // Set before init so external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = tmp.newFolder();
        // Kept so the handler init installs can be undone afterwards.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashUtils.getInstance().init(context, dir.getPath() + "/");
        SecurityManager securityManager = System.getSecurityManager();
        // uncaughtException ends with System.exit: refuse the exit so the test can read the log
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception carrying its status, which the catch checks.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler is called directly on the current thread instead of through a real
            // uncaught throw.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("骑行崩溃"));
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(securityManager);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        File[] logs = dir.listFiles();
        // Exactly one file is written to the given directory.
        assertEquals(1, logs.length);
        // The name is crash- followed by date and time fields and a trailing number, with a .log
        // extension.
        assertTrue(logs[0].getName().matches("crash-\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), UTF_8);
        assertTrue(log.contains("versionName=1.0\n"));
        // The log holds the thrown exception's type and message.
        assertTrue(log.contains("java.lang.IllegalStateException: 骑行崩溃"));
    }
}

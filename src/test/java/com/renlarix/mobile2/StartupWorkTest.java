/*
 * Checks the work the app does on its way to the main screen, against a stub server. An interface
 * key is stored, and a statistics report carries the app version. A newer version opens a popup
 * whose update button downloads the APK, posts a completion notification and toast, and asks for
 * the package installer. Cancel closes the popup and leaves no file; a version reply missing its
 * number opens no popup; a download that cannot connect neither reports completion nor asks for
 * the installer.
 */
package com.renlarix.mobile2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.renlarix.mobile2.task.MyUpdateTask;
import com.renlarix.mobile2.utils.SecretKey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interface key, device statistics, version check, update popup, download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest {
    final Start host = new Start();

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void keyAndStatisticsAreStoredAndANewerVersionIsDownloadedAndOffered() throws Exception {
        // Brings the app to the main screen with the update popup still open, which the later
        // steps need.
        MainScreenTest.main(host);
        assertNotNull(SecretKey.getSecretKey(host.app));
        // The first statistics report the stub recorded, as a map of its fields.
        Map<String, String> device = host.server.statistics().get(0);
        assertEquals("10.016", device.get("cv"));
        assertEquals("Android", device.get("on"));
        assertTrue(((TextView) host.view("version_newest_body")).getText().toString().startsWith("1. "));

        host.step("update");
        // Gives the download time to finish; the saved file must be 48 × 1024 = 49152 bytes.
        host.settle(1500);
        File apk = new File(Environment.getExternalStorageDirectory(), "renlarix.apk");
        assertEquals(48 * 1024, apk.length());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // host.asked records the intents the app started, and the first must be the installer for
        // the saved file.
        Intent installer = host.asked.get(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }

    @Test
    public void cancelClosesTheUpdatePopupWithoutDownloading() throws Exception {
        MainScreenTest.main(host);
        host.step("cancel");
        // One window left means the popup is gone and only the activity remains.
        assertEquals(1, host.windows().size());
        host.settle(500);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "renlarix.apk").exists());
    }

    @Test
    public void aVersionReplyWithoutItsNumberOffersNoUpdateAndKeepsTheMainScreen() throws Exception {
        // A fresh stub on a free port serves every request the front server passes on.
        host.server = ApiServer.start(0);
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Only the version query, whose string starts with "a=gav&", is answered here;
                // everything else goes to the stub.
                if (!ex.getRequestURI().getQuery().startsWith("a=gav&")) {
                    host.server.handle(ex);
                    return;
                }
                // A reply whose content object lacks the version number.
                byte[] out = "{\"content\":{}}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        front.start();
        // Marks the intro as seen so the splash goes straight to the main screen.
        host.app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putString("first", "firstComing").commit();
        host.launch("http://127.0.0.1:" + front.getAddress().getPort() + "/api/");
        host.settle(3500);
        front.stop(0);
        assertTrue(host.top() instanceof MainActivity);
        // Still one window, so no update popup was opened.
        assertEquals(1, host.windows().size());
    }

    @Test
    public void aFailedDownloadNeitherSaysDoneNorOpensTheInstaller() throws Exception {
        MainActivity main = MainScreenTest.main(host);
        host.step("cancel");
        // Nothing answers on port 1 of the loopback address, so this download fails.
        new MyUpdateTask(main, main, 1).execute("http://127.0.0.1:1/renlarix.apk");
        host.settle(1000);
        assertFalse("下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // No intent was started, so the installer was never asked for.
        assertTrue(host.asked.isEmpty());
    }
}

/*
 * Runs StatisticsTracer end to end on a Robolectric activity. trackEvent lines are appended
 * tab-separated to a log file. That log and ExceptionTracer's log are posted to the upload_url in
 * shared preferences. The tests also cover the default uncaught exception handler and pause and
 * resume times stored on screen broadcasts. Free space is set through ShadowStatFs before each
 * init, and writes and uploads happen off the test thread, so waitFor polls files and logs.
 */
package com.fentenix.statistics.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.elberex.petcartoon.Unity3DMainActivity;
import com.elberex.server.GameServer;
import com.fentenix.common.config.PreferenceRegistry;
import com.fentenix.statistics.exception.ExceptionTracer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTracerTest {
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // Each test is a fresh run of the game, so the tracer is made again by init.
        Field instance = StatisticsTracer.class.getDeclaredField("instance");
        // The field is private and static, so reflection opens it and sets it with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.setupActivity(Unity3DMainActivity.class);
    }

    /**
     * Sets the same count of 4 KB free blocks, out of 100000, for internal and external storage.
     * For example, 10000 blocks is 40,960,000 bytes free and 100 blocks is 409,600.
     */
    private static void freeSpace(int blocksOf4k) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, blocksOf4k, blocksOf4k);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocksOf4k, blocksOf4k);
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 seconds in all, then asserts. A condition that
     * never holds fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A missing file reads as empty text, and any other read error fails the test.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void trackedEventsReachTheLogFile() throws Exception {
        freeSpace(10000);
        StatisticsTracer.init(activity, null, null, null);
        StatisticsTracer.trackEvent("feed", "bone", Collections.singletonMap("count", "2"));
        // The first event is waited for only after the clock moves 11 seconds. Its line has
        // tab-separated name, label and the map's text, ending in a newline.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        File log = StatisticsTracer.getLogFile();
        waitFor(() -> read(log).contains("\tfeed\tbone\t{count=2}\n"));
        // No clock move here. A null map is written as the text null.
        for (int i = 0; i < 200; i++) {
            StatisticsTracer.trackEvent("walk", "park " + i, null);
        }
        waitFor(() -> read(log).contains("\twalk\tpark 99\tnull\n"));

        // Four threads add 20000 events each at the same time. After another 11 seconds all 80000
        // must be in the file, so no concurrent call is lost.
        Thread[] players = new Thread[4];
        for (int p = 0; p < players.length; p++) {
            players[p] = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    StatisticsTracer.trackEvent("run", "lap", null);
                }
            });
            players[p].start();
        }
        for (Thread player : players) {
            player.join();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // split with limit -1 keeps a trailing empty piece, so the piece count minus one is the
        // number of matches.
        waitFor(() -> read(log).split("\trun\tlap\t", -1).length - 1 == 80000);
    }

    @Test
    public void withTooLittleSpaceNothingIsWritten() {
        // With 100 free blocks, init writes nothing: there is no log file and no fentenix folder
        // in the files dir.
        freeSpace(100);
        StatisticsTracer.init(activity, null, null, null);
        StatisticsTracer.trackEvent("feed", "bone", null);
        assertNull(StatisticsTracer.getLogFile());
        assertFalse(new File(activity.getFilesDir(), "fentenix").exists());
    }

    @Test
    public void requestUploadPostsBothLogsAndDeletesThemOnSuccess() throws Exception {
        freeSpace(10000);
        File received = new File(activity.getCacheDir(), "received");
        GameServer server = new GameServer(received);
        // The upload target is the upload_url string in PreferenceRegistry's shared preferences.
        activity.getSharedPreferences(PreferenceRegistry.PREFERENCES_NAME, 0).edit()
                .putString("upload_url", server.url("/upload")).commit();
        StatisticsTracer.init(activity, null, null, null);
        File log = StatisticsTracer.getLogFile();
        File exceptionLog = ExceptionTracer.getInstance().getLogFile();
        StatisticsTracer.trackEvent("feed", "bone", null);
        Files.write(exceptionLog.toPath(), "crash report".getBytes());

        // One request sends both logs, and each file is deleted once its upload succeeds.
        StatisticsTracer.requestUpload();
        waitFor(() -> !log.exists() && !exceptionLog.exists());
        // GameServer saves each body as upload-1, upload-2 and so on. The two files are joined
        // because their order is not fixed.
        String all = read(new File(received, "upload-1")) + read(new File(received, "upload-2"));
        assertTrue(all.contains("\tfeed\tbone\tnull\n"));
        assertTrue(all.contains("crash report"));

        // With the server stopped, the upload fails and FileTracer logs it. The new event stays in
        // the log, and the exception log keeps "second crash" unchanged.
        server.stop();
        StatisticsTracer.trackEvent("walk", "park", null);
        Files.write(exceptionLog.toPath(), "second crash".getBytes());
        StatisticsTracer.requestUpload();
        waitFor(() -> ShadowLog.getLogsForTag("FileTracer").stream()
                .anyMatch(item -> item.msg.equals("upload the statistics fail!!!")));
        assertTrue(read(log).contains("\twalk\tpark\tnull\n"));
        assertEquals("second crash", read(exceptionLog));
    }

    @Test
    public void hourlyUploadsGoOnAfterARequestDuringAnUpload() throws Exception {
        freeSpace(10000);
        // A backlog of 1 and no reply make the first upload connect and then wait. The second
        // requestUpload therefore arrives during an upload and must log "uploading the statistics
        // log".
        ServerSocket slowServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SharedPreferences settings = activity.getSharedPreferences(PreferenceRegistry.PREFERENCES_NAME, 0);
        settings.edit().putString("upload_url", "http://127.0.0.1:" + slowServer.getLocalPort() + "/upload").commit();
        StatisticsTracer.init(activity, null, null, null);
        StatisticsTracer.trackEvent("feed", "bone", null);
        StatisticsTracer.requestUpload();
        Socket upload = slowServer.accept();
        StatisticsTracer.requestUpload();
        waitFor(() -> ShadowLog.getLogsForTag("FileTracer").stream()
                .anyMatch(item -> item.msg.equals("uploading the statistics log")));
        // Closing both sockets makes the waiting upload fail.
        slowServer.close();
        upload.close();
        waitFor(() -> ShadowLog.getLogsForTag("FileTracer").stream()
                .anyMatch(item -> item.msg.equals("upload the statistics fail!!!")));

        File received = new File(activity.getCacheDir(), "received");
        GameServer server = new GameServer(received);
        // The new URL is picked up after init, so upload_url is read again for later uploads.
        settings.edit().putString("upload_url", server.url("/upload")).commit();
        // After 61 minutes the hourly upload still runs despite the overlap and failure. It
        // carries the event the failed upload left in the log.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        waitFor(() -> read(new File(received, "upload-1")).contains("\tfeed\tbone\tnull\n"));
        server.stop();
    }

    @Test
    public void uncaughtExceptionsLandInTheExceptionLog() {
        freeSpace(10000);
        StatisticsTracer.init(activity, null, null, null);
        // Calls the default handler directly, as the runtime would for a dying thread. The
        // exception log then holds the thread name and the exception's text.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"),
                new IllegalStateException("pet ran away"));
        String log = read(ExceptionTracer.getInstance().getLogFile());
        assertTrue(log.contains("worker"));
        assertTrue(log.contains("java.lang.IllegalStateException: pet ran away"));
    }

    @Test
    public void screenOffAndOnStorePauseAndResumeTimes() {
        freeSpace(10000);
        StatisticsTracer.init(activity, null, null, null);
        // Screen-off stores pause_time in statistics_run_time without resume_time, and screen-on
        // adds resume_time. The looper is idled each time so the receiver runs.
        SharedPreferences times = activity.getSharedPreferences("statistics_run_time", 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(times.contains("pause_time"));
        assertFalse(times.contains("resume_time"));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(times.contains("resume_time"));
    }
}

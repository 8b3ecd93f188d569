package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.pay.Brasaria_Statics;
import standin.StandInServer;

/**
 * Job 7: crash reports from the handler that the SDK init installs, to the statistics server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * A one-slot array lets the recording handler lambda in bootGame store the exception it
     * receives, because a captured local would have to be effectively final.
     */
    private final Throwable[] passedOn = new Throwable[1];

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Calls start again after each test, as setUp does before it; the resend test calls stop
        // partway through.
        StandInServer.start();
    }

    @Test
    public void uncaughtGameExceptionIsReportedThenPassedOn() throws Exception {
        ActivityController<DCPortableGameClient> game = bootGame();
        IllegalStateException crash = new IllegalStateException("level data missing");
        // Invokes the handler that is the default after start-up, not the recorder directly, so
        // the reporting path runs before the crash is passed on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        JSONObject log = waitForLog("message", "level data missing");
        assertEquals("brasaria_AndroidGame", log.getString("code"));
        assertEquals("10202", log.getString("triggerService"));
        // The very same exception object must reach the handler set in bootGame, and no file may
        // be left behind, because the report was sent; the files path is the failure message.
        assertSame(crash, passedOn[0]);
        assertTrue(game.get().getFilesDir().getPath(), crashFiles(game).length == 0);
    }

    @Test
    public void sdkCrashNativeCrashAndARefusedSendKeptAndResent() throws Exception {
        ActivityController<DCPortableGameClient> game = bootGame();
        try {
            Brasaria_Statics.PaymentFail(-4);  // no payment under way: the SDK's own code fails
        } catch (NullPointerException sdkCrash) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), sdkCrash);
        }
        // The report carries the SDK code, and its detail holds the failing SDK frame.
        assertTrue(waitForLog("code", "brasaria_AndroidSDK").getString("detail").contains("Brasaria_Statics.PaymentFail"));

        // A native crash arrives as a signal string and a backtrace string; the signal becomes the
        // message, and the backtrace is the detail unchanged.
        Brasaria_CrashHandler.sendNavtiveCrashLogs("SIGSEGV", "#00 pc 0001f2c4 libmain.so");
        JSONObject nativeLog = waitForLog("message", "SIGSEGV");
        assertEquals("brasaria_AndroidNative", nativeLog.getString("code"));
        assertEquals("#00 pc 0001f2c4 libmain.so", nativeLog.getString("detail"));

        // the server is down: the report is kept on disk, and sent again a minute after the next init;
        // its 3-byte characters fall across the 1024-byte pieces the resend reads
        game = bootGame();
        StandInServer.stop();
        // 14 one-byte characters plus 1400 three-byte characters give 4214 bytes, so four full
        // 1024-byte pieces and one of 118. The 1010 bytes after the prefix are not a multiple of
        // 3, so a character straddles the first boundary.
        String message = "offline crash " + "坏".repeat(1400);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException(message));
        // A final copy of game for the lambdas, since game is reassigned above; later folder
        // checks go through this activity.
        final ActivityController<DCPortableGameClient> offline = game;
        // Exactly one file is expected: the report that could not be sent.
        GameDevice.idleUntil(() -> crashFiles(offline).length == 1);

        StandInServer.start();
        bootGame();
        // Allows 75 seconds, polling every 200 ms, for the resend timed a minute after the init
        // from the bootGame above.
        long end = System.currentTimeMillis() + 75000;
        while (crashFiles(offline).length > 0 && System.currentTimeMillis() < end) Thread.sleep(200);
        assertEquals(0, crashFiles(offline).length);
        // The resent report must decode to the full multi-byte message, so the pieces were joined
        // without breaking characters.
        assertEquals("brasaria_AndroidGame", waitForLog("message", message).getString("code"));
    }

    private ActivityController<DCPortableGameClient> bootGame() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        // Set after boot and before startGame, so it is the default when the game's init installs
        // the crash handler; the first test expects crashes to be passed on here.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        return GameDevice.startGame("46000");
    }

    /** The crash log with that value that the statistics server got, as the crash handler built it. */
    private static JSONObject waitForLog(String key, String value) throws Exception {
        StandInServer server = StandInServer.start();
        // Polls every 50 ms for up to ten seconds and returns the first match; otherwise it throws
        // an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject statistic : server.statistics) {
                // The first entry of each statistic's logs holds the crash log as a JSON string
                // under val, which is parsed again here; later entries are not looked at.
                JSONObject log = new JSONObject(statistic.getJSONArray("logs").getJSONObject(0).getString("val"));
                if (value.equals(log.optString(key))) return log;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no crash log with " + key + " " + value);
    }

    private static File[] crashFiles(ActivityController<DCPortableGameClient> game) {
        File[] files = new File(game.get().getFilesDir(), "carshLogFile").listFiles();
        // listFiles gives null while the folder does not exist, which counts as no files.
        return files == null ? new File[0] : files;
    }
}

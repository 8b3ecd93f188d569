/*
 * Checks four Android-facing services of the game under Robolectric: local notifications built
 * from broadcast extras, the save-data content provider, the expansion downloader's start and
 * licence refusal, and analytics calls reaching Umeng. Each test starts from GameDevice.boot and
 * reaches the app only through system entry points: broadcasts, content resolver queries, service
 * controllers, and the private statics the native game calls. The main looper is then run so that
 * queued work finishes before the asserts.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.brasaria.DoraemonGadgetRush.egame.ExpansionDownloaderAlarmReceiver;
import com.brasaria.DoraemonGadgetRush.egame.ExpansionDownloaderService;
import com.brasaria.DoraemonGadgetRush.egame.R;
import com.um.JniUmHelper;
import com.umeng.analytics.MobclickAgent;
import com.velvovan.DCPortableGameClient.utility.NotificationBroadcastReceiver;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 11 to 14: expansion download, local notifications, save data and analytics, as Android
 * runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationFromTheExtrasOpensTheGameWithItsOwnUserData() {
        // Two notifications with different ids and user data; the loop below checks that each tap
        // intent kept its own extra, so one pending intent must not overwrite the other.
        notify(1, "gift-1");
        notify(2, "gift-2");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification first = shadowOf(manager).getNotification(1);
        assertEquals("Energy full", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Energy!", first.tickerText.toString());
        // useSound set to true must give exactly DEFAULT_SOUND, with no other default flags.
        assertEquals(Notification.DEFAULT_SOUND, first.defaults);
        assertEquals(R.drawable.ic_action_notification, first.icon);
        for (int id = 1; id <= 2; id++) {
            // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which
            // should open the game activity.
            Intent tap = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(DCPortableGameClient.class.getName(), tap.getComponent().getClassName());
            assertEquals("gift-" + id, tap.getStringExtra("NotifyUserData"));
        }
    }

    @Test
    public void saveDataQueryReturnsTheDumpOfTheSaveFiles() throws Exception {
        Uri profile = Uri.parse("content://com.brasaria.DoraemonGadgetRush.egame.savegame/profile");
        // With no save file yet, the provider still returns a cursor, just with zero rows.
        Cursor none = app.getContentResolver().query(profile, null, null, null, null);
        assertEquals(0, none.getCount());

        try (FileOutputStream out = new FileOutputStream(app.getFilesDir().getPath() + "/profile.sav")) {
            out.write("{\"level\":12}".getBytes("UTF-8"));
        }
        Cursor cursor = app.getContentResolver().query(profile, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The savedump column holds one JSON object that maps the file name profile.sav to the
        // file's text.
        assertEquals("{\"level\":12}", new JSONObject(cursor.getString(cursor.getColumnIndex("savedump"))).getString("profile.sav"));
        // getType reports a single-item MIME type for the profile URI.
        assertEquals("vnd.android.cursor.item/vnd.com.brasaria.DoraemonGadgetRush.egame.savegame", app.getContentResolver().getType(profile));
    }

    @Test
    public void expansionDownloaderStartsAndStopsWhenTheLicenceIsRefused() {
        // Starting the game starts the downloader service. getNextStartedService removes the entry
        // it returns, so the next check sees only the start caused by the alarm broadcast.
        GameDevice.startGame("46000");
        assertEquals(ExpansionDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(app, ExpansionDownloaderAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExpansionDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Built directly and given start id 1; with the licence refused, it must stop itself and
        // log the refusal as its first line under its tag.
        ServiceController<ExpansionDownloaderService> service = Robolectric.buildService(ExpansionDownloaderService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(0).msg.startsWith("licence check refused"));
    }

    @Test
    public void levelAndEventCallsReachUmeng() throws Exception {
        GameDevice.startGame("46000");
        // Debug mode makes MobclickAgent write log lines, which are the only sign here that each
        // call was handled.
        MobclickAgent.setDebugMode(true);
        String[][] calls = { { "startLevel", "level-1" }, { "failLevel", "level-1" }, { "finishLevel", "level-2" }, { "umEvent", "buy", "coins" } };
        for (String[] call : calls) {
            // Counted per call so that each wait needs a new line; it is effectively final for the
            // lambda.
            int before = ShadowLog.getLogsForTag("MobclickAgent").size();
            // Passes the name, then the remaining strings as arguments; umEvent, for example, gets
            // buy and coins and is matched by name and count. The Object[] cast passes the array
            // as the varargs itself, not as one element.
            GameDevice.nativeCall(JniUmHelper.class, call[0], (Object[]) java.util.Arrays.copyOfRange(call, 1, call.length));
            GameDevice.idleUntil(() -> ShadowLog.getLogsForTag("MobclickAgent").size() > before);
        }
    }

    /**
     * Sends the broadcast with an event count of 3 and sound on, then idles the looper so the
     * receiver has run before the caller reads the notification manager.
     */
    private void notify(int id, String userData) {
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).putExtra("notification_id", id)
                .putExtra("content_title", "Energy full").putExtra("content_text", "Come back and play")
                .putExtra("ticker_text", "Energy!").putExtra("event_count", 3).putExtra("userData", userData)
                .putExtra("useSound", true));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

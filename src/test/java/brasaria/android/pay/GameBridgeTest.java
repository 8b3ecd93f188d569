/*
 * Robolectric tests of the JniPayHelper calls other than paying, each made after
 * GameDevice.startGame with a SIM operator code. Init must record the SIM type, operator id,
 * more-games flag and phone-info map. Rotation and lifecycle events must reach the channel, and
 * exitGame must finish the activity, with exitCpp reaching the game after destroy. updateSound
 * must follow enableMusic, and moreGames must open the user center. Two tests use reflection to
 * replace Brasaria_Entry's private mCharging with a subclass that records the call under test.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.iap.JniPayHelper;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameDevice;
import com.velvovan.DCPortableGameClient.audio.DCAudioEngine;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.channels.m4c.Brasaria_4C_UC_Charging;

/**
 * Jobs 2, 4, 5 and 6: the pay bridge's calls other than paying, from the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Before
    public void setUp() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void sdkInitFromTheGameFollowsTheSimOperator() throws Exception {
        // Columns: SIM operator code, expected sim type and op id, expected more-games flag; only
        // the fourth row expects the flag on, and the empty code expects an empty type.
        String[][] cases = { { "46000", "CMCC", "false" }, { "46007", "CMCC", "false" }, { "46001", "CUM", "false" },
                { "46003", "CTM", "true" }, { "", "", "false" } };
        for (String[] c : cases) {
            GameDevice.boot(ConnectivityManager.TYPE_WIFI);
            ShadowLog.clear();
            GameDevice.startGame(c[0]);
            assertTrue(GameDevice.logged("info", "enable == {\"UserCenter\":\"Disabled\",\"SwitchAccount\":\"Disabled\",\"Logout\":\"Disabled\"}"));
            assertEquals(c[1], Brasaria_Statics.mSimType);
            assertEquals(c[1], GameDevice.nativeCall(JniPayHelper.class, "getOpId"));
            assertEquals(Boolean.valueOf(c[2]), JniPayHelper.isShowMoreGames());
            // The phone-info map keeps the raw operator code, not the derived type.
            assertEquals(c[0], Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype"));
        }
        // Runs after the loop, so these fourteen keys are checked on the map from the last,
        // empty-operator case.
        for (String key : new String[] { "imei", "mac", "imsi", "number", "ua", "brand", "model", "version", "firmware",
                "simtype", "devicetype", "netstate", "udid", "screen" }) {
            assertTrue(key, Brasaria_Statics.mMapPhoneInfo.containsKey("p_info_" + key));
        }
        assertEquals("1", Brasaria_Statics.mMapPhoneInfo.get("p_info_netstate"));
        // The init must also have installed Brasaria_CrashHandler as the default uncaught
        // exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Brasaria_CrashHandler);
    }

    @Test
    public void exitGameClosesTheActivityAndLifecycleReachesTheUcSdk() throws Exception {
        ActivityController<DCPortableGameClient> game = GameDevice.startGame("46000");
        // a turn of the phone reaches the channel, and the game keeps running in the same activity
        final Configuration[] turned = { null };
        Field charging = Brasaria_Entry.class.getDeclaredField("mCharging");
        charging.setAccessible(true);
        // Relies on getInstance(null) returning the instance already in use; the real channel is
        // kept in uc so it can be put back.
        Object uc = charging.get(Brasaria_Entry.getInstance(null));
        charging.set(Brasaria_Entry.getInstance(null), new Brasaria_4C_UC_Charging() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                turned[0] = newConfig;
            }
        });
        DCPortableGameClient playing = game.get();
        Configuration landscape = new Configuration(playing.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        // Put back right after the change so later steps go through the real channel again.
        charging.set(Brasaria_Entry.getInstance(null), uc);
        // The same instance means the rotation was handled in place rather than by recreating the
        // activity, and it must not have called exitCpp.
        assertSame(playing, game.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, turned[0].orientation);
        assertFalse(GameDevice.gameCalls().contains("exitCpp"));

        // Walks the activity through the remaining lifecycle steps; together with CREATE from
        // startGame, each of the seven must be logged as LIFE_ON_ plus its name.
        game.pause().stop().restart().start().resume().newIntent(new Intent("again"));
        for (String state : new String[] { "CREATE", "START", "RESUME", "PAUSE", "STOP", "RESTART", "NEW_INTENT" }) {
            assertTrue(state, GameDevice.logged("UCGameSdk", "lifeCycle LIFE_ON_" + state));
        }

        // exitGame must log exit and finish the activity; the destroy that follows must log
        // LIFE_ON_DESTROY and exitSDK and leave exitCpp in the game calls.
        GameDevice.nativeCall(JniPayHelper.class, "exitGame");
        assertTrue(GameDevice.logged("UCGameSdk", "exit"));
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertTrue(GameDevice.logged("UCGameSdk", "lifeCycle LIFE_ON_DESTROY"));
        assertTrue(GameDevice.logged("SDKCore", "exitSDK"));
        assertTrue(GameDevice.gameCalls().contains("exitCpp"));
    }

    @Test
    public void soundSettingFollowsEnableMusic() throws Exception {
        GameDevice.startGame("46000");
        // enableMusic 0 must turn both audio flags off and every volume to zero; the delta of 0
        // demands exact sums.
        Brasaria_Statics.mCfg.setProperty("enableMusic", "0");
        GameDevice.nativeCall(JniPayHelper.class, "updateSound");
        assertFalse(JniPayHelper.openmusic());
        assertFalse(DCAudioEngine.bBGMEnable || DCAudioEngine.bSoundEffectEnable);
        assertEquals(0.0f, DCAudioEngine.mBGMLeftVolume + DCAudioEngine.mBGMRightVolume + DCAudioEngine.mLeftVolume + DCAudioEngine.mRightVolume, 0);

        Brasaria_Statics.mCfg.setProperty("enableMusic", "1");
        GameDevice.nativeCall(JniPayHelper.class, "updateSound");
        assertTrue(JniPayHelper.openmusic());
        assertTrue(DCAudioEngine.bBGMEnable && DCAudioEngine.bSoundEffectEnable);
        assertEquals(4.0f, DCAudioEngine.mBGMLeftVolume + DCAudioEngine.mBGMRightVolume + DCAudioEngine.mLeftVolume + DCAudioEngine.mRightVolume, 0);
        // The game saw exactly one setSound per updateSound, carrying 0 and then 1, and no other
        // call.
        assertEquals("[setSound 0, setSound 1]", GameDevice.gameCalls().toString());
    }

    @Test
    public void moreGamesOpensTheChannelsUserCenter() throws Exception {
        // 46003 is the row whose more-games flag is true in the init test.
        GameDevice.startGame("46003");
        final boolean[] opened = { false };
        Field charging = Brasaria_Entry.class.getDeclaredField("mCharging");
        charging.setAccessible(true);
        charging.set(Brasaria_Entry.getInstance(null), new Brasaria_4C_UC_Charging() {
            @Override
            public void Goto_UserCenter() {
                opened[0] = true;
            }
        });
        GameDevice.nativeCall(JniPayHelper.class, "moreGames");
        assertTrue(opened[0]);
    }
}

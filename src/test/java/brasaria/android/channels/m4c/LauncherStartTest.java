/*
 * Robolectric tests of the launch path. The application registers its environment, and the
 * launcher activity runs the SDK init, finishes itself and starts DCPortableGameClient. That
 * activity must then reach resume and read its enable flags. Each stage is checked through
 * GameDevice.logged on log tags and traced by step.
 */
package brasaria.android.channels.m4c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 1, the start: what a device does at launch, step by step (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins from a device booted on Wi-Fi.
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void launchRegistersInitsStartsTheGameAndCloses() throws Exception {
        // The printed text carries the boolean from logged, so the trace shows whether the
        // registration line appeared.
        step("application created: " + GameDevice.logged("SDKCore", "registerEnvironment"));
        assertTrue(GameDevice.logged("SDKCore", "registerEnvironment com.brasaria.DoraemonGadgetRush.egame"));

        // setup() takes the launcher through create, start and resume.
        ActivityController<Brasaria_4C_UC_Logo> logo = Robolectric.buildActivity(Brasaria_4C_UC_Logo.class, new Intent(Intent.ACTION_MAIN)).setup();
        step("launcher created, UC SDK init: " + GameDevice.logged("UCGameSdk", "init"));
        assertTrue(GameDevice.logged("UCGameSdk", "init"));
        assertTrue("launcher closes after init", logo.get().isFinishing());

        Intent started = shadowOf(logo.get()).getNextStartedActivity();
        step("launcher started " + started.getComponent().getClassName());
        assertEquals(DCPortableGameClient.class.getName(), started.getComponent().getClassName());

        // Built from the exact intent the launcher sent, so the game activity gets whatever the
        // launcher put in it.
        ActivityController<DCPortableGameClient> game = Robolectric.buildActivity(DCPortableGameClient.class, started).setup();
        assertTrue(GameDevice.logged("UCGameSdk", "lifeCycle LIFE_ON_RESUME"));
        step("game activity created, started and resumed: " + !game.get().isFinishing());
        // All three enable flags must read Disabled in the info log.
        assertTrue(GameDevice.logged("info", "enable == {\"UserCenter\":\"Disabled\",\"SwitchAccount\":\"Disabled\",\"Logout\":\"Disabled\"}"));
        step("Brasaria_InitSuccess reached, enable flags read");
    }

    @Test
    public void secondLaunchIntoARunningTaskClosesAtOnce() {
        ActivityController<Brasaria_4C_UC_Logo> logo = Robolectric.buildActivity(Brasaria_4C_UC_Logo.class, new Intent(Intent.ACTION_MAIN));
        // Set before create() so the launcher already counts as not the task root while it is
        // being created; it must finish without ever logging the SDK init.
        shadowOf(logo.get()).setIsTaskRoot(false);
        logo.create();
        assertTrue(logo.get().isFinishing());
        assertEquals(false, GameDevice.logged("UCGameSdk", "init"));
    }

    private static void step(String text) {
        // Printed to standard output and also logged under the start tag.
        System.out.println("[start] " + text);
        Log.i("start", text);
    }
}

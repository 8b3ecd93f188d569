package com.velvovan.DCPortableGameClient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test support: a device as it is at launch, the calls the native stand-in got, and waiting for
 * work that comes back to the main looper.
 */
public final class GameDevice {
    private GameDevice() {}

    /** A fresh process for the SDK's singletons, an ANDROID_ID and a connected network of the given type. */
    public static void boot(int networkType) throws Exception {
        // Each SDK singleton is nulled so that the next init builds it again, as in a new process,
        // instead of keeping the previous test's activity or phone info.
        clear("brasaria.tools.android.phoneinfo.DK_GetPhoneInfo", "mDK_GetPhoneInfo");
        clear("brasaria.android.pay.Brasaria_Entry", "instance");
        clear("brasaria.android.pay.Brasaria_Entry_Model", "instance");
        clear("brasaria.android.pay.Brasaria_Entry_Model", "mActivity");
        clear("brasaria.android.pay.Brasaria_OfflineManager", "instance");
        clear("brasaria.android.c.Brasaria_CrashHandler", "instance");
        clear("brasaria.android.pay.Brasaria_Statics", "mMapPhoneInfo");
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID keeps the device identity the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3ac8e2b1d94a07");
        setNetwork(networkType, true);
        // Deletes the calls file so gameCalls returns only what this test caused. DCGAME_CALLS
        // must be set, because new File(null) throws NullPointerException.
        new File(System.getenv("DCGAME_CALLS")).delete();
    }

    /** The active network: connected or not, of the given type (TYPE_WIFI or TYPE_MOBILE). */
    @SuppressWarnings("deprecation")
    public static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        int other = type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        // With no connection there is no active network, as on a device. The given type still
        // reports itself disconnected.
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        shadowOf(cm).setNetworkInfo(type, info);
        // The other type is always down, so at most one network is up at a time.
        shadowOf(cm).setNetworkInfo(other, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, other, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The game activity, created, started and resumed on a phone whose SIM has the given operator code. */
    public static ActivityController<DCPortableGameClient> startGame(String simOperator) {
        ActivityController<DCPortableGameClient> game = Robolectric.buildActivity(DCPortableGameClient.class);
        // Set before setup() so the operator is in place when the activity is created.
        shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        return game.setup();
    }

    /** Calls one of the private statics that the native game calls. */
    public static Object nativeCall(Class<?> bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getDeclaredMethods()) {
            // Matches by name and argument count only, and the first match wins. Methods are
            // invoked on null, so only static ones work.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The lines the native game's stand-in wrote, "name argument" each. */
    public static List<String> gameCalls() throws Exception {
        File calls = new File(System.getenv("DCGAME_CALLS"));
        return calls.exists() ? Files.readAllLines(calls.toPath()) : new ArrayList<String>();
    }

    /** Whether a log line of that tag starts so. */
    public static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs the work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // Only static fields can be cleared this way. set(null, ...) on an instance field throws
        // NullPointerException.
        f.set(null, null);
    }
}

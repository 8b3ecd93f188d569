package galnofen.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velvovan.DCPortableGameClient.GameDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.android.core.GalnofenContext;
import standin.StandInServer;

/**
 * Job 15: API requests go out or wait by the throttle's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestThrottleTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GameDevice.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        server = StandInServer.start();
        // The server is shared across tests, so earlier calls are cleared and counts start at
        // zero.
        server.apiCalls.clear();
    }

    @Test
    public void requestsWaitForInitScreenAndNetwork() throws Exception {
        ApiManager manager = new ApiManager(new GalnofenContext(app), StandInServer.API_URL);
        // track is submitted before init, yet the server sees init first: requests wait until init
        // has gone out.
        manager.execute("track", new JSONObject().put("event", "open"));
        manager.execute("init", new JSONObject().put("app", "game"));
        GameDevice.idleUntil(() -> server.apiCalls.size() == 2);
        assertEquals("[init {\"app\":\"game\"}, track {\"event\":\"open\"}]", server.apiCalls.toString());

        // Screen off holds the asleep request; screen on releases it, making three calls.
        broadcast(Intent.ACTION_SCREEN_OFF);
        manager.execute("asleep", new JSONObject());
        broadcast(Intent.ACTION_SCREEN_ON);
        GameDevice.idleUntil(() -> server.apiCalls.size() == 3);

        GameDevice.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        manager.execute("offline", new JSONObject());
        // Waits 200 ms and idles, giving a held request the chance to go out; the count must stay
        // at 3.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.apiCalls.size());
        // A mobile connection counts as connected too, so the held offline request goes out as the
        // fourth call.
        GameDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        GameDevice.idleUntil(() -> server.apiCalls.size() == 4);
        assertEquals("offline {}", server.apiCalls.get(3));
    }

    @Test
    public void eachStateSendsFailsOrHoldsEachRequestType() throws Exception {
        // state: what happens to init, nop and a normal request (x sent, f failed, w waits)
        Object[][] table = {
            { ApiRequestThrottle.ThrottleState.NoBandwidth, "www" },
            { ApiRequestThrottle.ThrottleState.Hibernate, "xww" },
            { ApiRequestThrottle.ThrottleState.InitMissing, "xww" },
            { ApiRequestThrottle.ThrottleState.ServerThrottle, "xfx" },
            { ApiRequestThrottle.ThrottleState.LowBandwidth, "xxx" },
            { ApiRequestThrottle.ThrottleState.HighBandwidth, "xxx" },
        };
        for (Object[] row : table) {
            final List<String> outcome = new ArrayList<String>();
            ApiRequestThrottleListener listener = new ApiRequestThrottleListener() {
                public void executeApiRequest(ApiRequest request) { outcome.add("x" + request.getName()); }
                public void failApiRequest(ApiRequest request) { outcome.add("f" + request.getName()); }
            };
            ApiRequestThrottle.ThrottleState state = (ApiRequestThrottle.ThrottleState) row[0];
            // LowBandwidth is reached through a mobile connection, NoBandwidth through no
            // connection, and every other state on Wi-Fi.
            GameDevice.setNetwork(state == ApiRequestThrottle.ThrottleState.LowBandwidth ? ConnectivityManager.TYPE_MOBILE
                    : ConnectivityManager.TYPE_WIFI, state != ApiRequestThrottle.ThrottleState.NoBandwidth);
            ApiRequestThrottle throttle = new ApiRequestThrottle(listener, new GalnofenContext(app), new NopTask(null, 60000));
            // Leaving out start gives InitMissing; ServerThrottle is switched on explicitly, and
            // Hibernate comes from the screen being off.
            if (state != ApiRequestThrottle.ThrottleState.InitMissing) throttle.start();
            if (state == ApiRequestThrottle.ThrottleState.ServerThrottle) throttle.startServerThrottle();
            throttle.onScreenStatusChange(state != ApiRequestThrottle.ThrottleState.Hibernate);
            // The set-up must produce exactly the state under test before any request is
            // submitted.
            assertEquals(state, throttle.throttleState());
            String[] names = { "init", "nop", "track" };
            StringBuilder got = new StringBuilder();
            for (String name : names) {
                outcome.clear();
                throttle.submit(new ApiRequest(name, new JSONObject()));
                // The listener is expected to be called inside submit, so an empty outcome means
                // the request is held. For example, ServerThrottle gives xfx: init and track are
                // sent, and nop fails.
                got.append(outcome.isEmpty() ? "w" : outcome.get(0).substring(0, 1));
            }
            // The state name is the failure message, naming the row that failed.
            assertEquals(state.toString(), row[1], got.toString());
        }
    }

    private void broadcast(String action) {
        // Idling after the broadcast lets the receivers update the throttle before the next step.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

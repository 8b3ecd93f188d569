package galnofen.android.core.optout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velvovan.DCPortableGameClient.GameDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.ApiManager;
import standin.StandInServer;

/**
 * Job 16: an opt-out change is sent, and sent again until the server echoes its timestamp.
 */
@RunWith(RobolectricTestRunner.class)
public class OptOutManagerTest {
    private StandInServer server;
    private ApiManager manager;

    @Before
    public void setUp() throws Exception {
        GameDevice.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        server = StandInServer.start();
        manager = new ApiManager(new GalnofenContext(RuntimeEnvironment.getApplication()), StandInServer.API_URL);
        manager.execute("init", new JSONObject());
        GameDevice.idleUntil(() -> server.apiCalls.contains("init {}"));
        // Clearing after init lets every size assertion count only opt-out calls.
        server.apiCalls.clear();
    }

    @Test
    public void changeIsSentUntilItsTimestampIsEchoed() throws Exception {
        long before = System.currentTimeMillis();
        manager.getOptOutManager().onOptOutChange();
        GameDevice.idleUntil(() -> server.apiCalls.size() == 1);
        assertTrue(timestamp(0) >= before);
        networkBack();
        // The echoed timestamp settles the change, so the broadcast adds no second call.
        assertEquals(1, server.apiCalls.size());
    }

    @Test
    public void newerChangeInFlightAndFailedSendAreSentAgain() throws Exception {
        manager.getOptOutManager().onOptOutChange();
        Thread.sleep(5);
        manager.getOptOutManager().onOptOutChange();
        GameDevice.idleUntil(() -> server.apiCalls.size() == 2);
        assertTrue(timestamp(1) > timestamp(0));

        // With the server down, this third send fails and must be retried later.
        StandInServer.stop();
        manager.getOptOutManager().onOptOutChange();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A new instance starts with an empty log, so the retried call is its first.
        server = StandInServer.start();
        networkBack();
        GameDevice.idleUntil(() -> server.apiCalls.size() == 1);
        assertTrue(server.apiCalls.get(0).startsWith("optOut "));
    }

    private void networkBack() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The sleep gives background sends time to finish before queued main-thread callbacks run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long timestamp(int call) throws Exception {
        // Each log entry is "name body", so dropping the prefix leaves the JSON body.
        return new JSONObject(server.apiCalls.get(call).substring("optOut ".length())).getLong("ts");
    }
}

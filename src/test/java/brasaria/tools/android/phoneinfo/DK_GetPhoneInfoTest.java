/*
 * Robolectric tests of DK_GetPhoneInfo on a device booted on Wi-Fi, with a plain Activity whose
 * telephony shadow reports a GSM phone. Each case is set up through shadows of the connectivity,
 * Wi-Fi and telephony services, Settings.Secure and granted permissions. The tests then read back
 * the net state, device udid, IMEI, line number and MAC.
 */
package brasaria.tools.android.phoneinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velvovan.DCPortableGameClient.GameDevice;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone information that the SDK init collects: network state, device id, MAC and the
 * READ_PHONE_STATE check.
 */
@RunWith(RobolectricTestRunner.class)
public class DK_GetPhoneInfoTest {
    private Activity activity;
    private DK_GetPhoneInfo info;

    @Before
    public void setUp() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        info = DK_GetPhoneInfo.getInstance(activity);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void netStateIsWifiNetWapOrNone() {
        assertEquals("1", info.getNetState());
        // Each row is the mobile network's extra info and the net state expected; String.valueOf
        // labels the null row "null" in a failure message.
        Object[][] mobile = { { "cmnet", "2" }, { "CMWAP", "3" }, { null, "2" } };
        for (Object[] c : mobile) {
            GameDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The extra info is changed on the NetworkInfo that the ConnectivityManager hands out,
            // after the mobile network is switched on.
            network.setExtraInfo((String) c[0]);
            assertEquals(String.valueOf(c[0]), c[1], info.getNetState());
        }
        GameDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("0", info.getNetState());
        assertEquals(false, info.NetworkIsAvailable());
    }

    @Test
    public void deviceUdidComesFromAndroidIdElseImeiElseASavedRandomId() throws Exception {
        // As booted, the udid must be the name-based (MD5, type 3) UUID of that string's UTF-8
        // bytes.
        assertEquals(UUID.nameUUIDFromBytes("5f3ac8e2b1d94a07".getBytes("utf8")).toString(), info.getDeviceUdid());

        // With this ANDROID_ID, storage mounted and write permission granted but no phone-state
        // permission, the udid must be a 36-character UUID string that is the same on the next
        // call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        String saved = info.getDeviceUdid();
        assertEquals(36, saved.length());
        assertEquals(saved, info.getDeviceUdid());

        // Once READ_PHONE_STATE is granted and a device id is set, the udid must switch to the
        // UUID of that IMEI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865123456789012");
        assertEquals(UUID.nameUUIDFromBytes("865123456789012".getBytes("utf8")).toString(), info.getDeviceUdid());
    }

    @Test
    public void phoneStateNeedsThePermission() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("865123456789012");
        shadowOf(tm).setLine1Number("13800138000");
        // Without READ_PHONE_STATE both reads must come back empty even though the telephony
        // shadow holds values.
        assertEquals("", info.getPhoneIMEI());
        assertEquals("", info.getPhoneNumber());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("865123456789012", info.getPhoneIMEI());
        assertEquals("13800138000", info.getPhoneNumber());
        // A line number of 0 must also read as empty.
        shadowOf(tm).setLine1Number("0");
        assertEquals("", info.getPhoneNumber());
    }

    @Test
    public void macFallsBackWhenWifiHidesIt() {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi.getConnectionInfo()).setMacAddress("a4:5e:60:c1:22:3b");
        assertEquals("a4:5e:60:c1:22:3b", info.getPhoneMAC());

        // Given 02:00:00:00:00:00, the result must be some other value, either empty or 17
        // characters, the length of a colon-separated MAC.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        String mac = info.getPhoneMAC();
        assertNotEquals("02:00:00:00:00:00", mac);
        assertTrue(mac, mac.isEmpty() || mac.length() == 17);
    }
}

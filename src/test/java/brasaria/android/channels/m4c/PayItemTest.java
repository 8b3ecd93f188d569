/*
 * Robolectric tests of ordering an item the way native code does, by calling JniPayHelper.order
 * with an item and a price and then waiting with GameDevice.idleUntil. Outcomes are read from the
 * game calls (orderFaild or orderSuccess), the fail code in the info log and the pay code in the
 * SDKCore log. ShadowLog.clear before an order keeps earlier lines from satisfying a wait or a
 * helper. mmUnits and unit reach into the offline manager's mMap to change the charge units.
 */
package brasaria.android.channels.m4c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.iap.JniPayHelper;
import com.velvovan.DCPortableGameClient.GameDevice;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.pay.Brasaria_OfflineManager;
import cn.uc.paysdk.SDKCore;
import standin.StandInServer;

/**
 * Job 3: an item ordered as the native game orders it, through the fee table, the pay server,
 * the UC pay and back to the native game.
 */
@RunWith(RobolectricTestRunner.class)
public class PayItemTest {

    @Before
    public void setUp() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Turns the paid switch back off so the next test starts unpaid.
        SDKCore.setPaidForTest(false);
    }

    @Test
    public void orderReachesTheNativeGameUnpaidOrPaid() throws Exception {
        GameDevice.startGame("46000");
        order("coins", "600");
        GameDevice.idleUntil(() -> calls().contains("orderFaild coins"));

        // With the paid switch on, the second item must reach orderSuccess and log a pay SO call.
        SDKCore.setPaidForTest(true);
        order("gadgets", "1000");
        GameDevice.idleUntil(() -> calls().contains("orderSuccess gadgets"));
        assertTrue(GameDevice.logged("SDKCore", "pay SO"));
    }

    @Test
    public void noNetworkUnknownPriceAndServerErrorFailTheOrder() throws Exception {
        GameDevice.startGame("46000");
        GameDevice.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        order("coins", "600");
        GameDevice.idleUntil(() -> failCode() != null);
        assertEquals("-5", failCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.brasaria.DoraemonGadgetRush.egame.R.string.brasaria_tip_opennetwork), ShadowToast.getTextOfLatestToast());

        GameDevice.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Cleared so that failCode, which keeps the last matching line, cannot return the earlier
        // -5.
        ShadowLog.clear();
        order("coins", "700");
        // Checked without waiting, so the failure for the unknown price 700 must be logged before
        // order returns.
        assertEquals("106", failCode());

        // a UC unit without a charge unit id: the server answers 21001
        ShadowLog.clear();
        // Reaches mMap["600"]["pcuc"]["coins"] and edits that unit in place.
        unit("600", "pcuc", "coins").chargeunitId = "";
        order("coins", "600");
        GameDevice.idleUntil(() -> failCode() != null);
        assertEquals("21001", failCode());
        assertTrue(calls().contains("orderFaild coins"));
    }

    @Test
    public void payCodeFollowsTheSimTypeAndIsNotCarriedToTheNextItem() throws Exception {
        // Each row is a SIM operator code and the pay code that payCode must read; the empty
        // operator expects the literal text null.
        String[][] cases = {
            { "46000", "001" },       // CMCC without an MM app id: the game base's consumecode
            { "46001", "001" },       // CUM: the customCode's last three digits
            { "46003", "TOOL1" },     // CTM: the prop alias
            { "", "null" },           // no carrier: the UC pay alone
        };
        for (String[] c : cases) {
            // Each case boots a fresh device and clears the log, so payCode sees only this order's
            // pay line.
            GameDevice.boot(ConnectivityManager.TYPE_WIFI);
            ShadowLog.clear();
            GameDevice.startGame(c[0]);
            order("coins", "600");
            GameDevice.idleUntil(() -> GameDevice.logged("SDKCore", "pay "));
            assertTrue(c[0] + " pays with " + c[1], GameDevice.logged("SDKCore", "pay SO") && payCode().equals(c[1]));
        }

        // CMCC through MM (the manifest has an mmAppId); the second item has no MM unit (M5)
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        // The mmAppId meta-data is put on the package before startGame, so the game starts with it
        // present; the expected pay code begins with that id.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("mmAppId", "3000088776");
        GameDevice.startGame("46000");
        ShadowLog.clear();
        order("coins", "600");
        GameDevice.idleUntil(() -> GameDevice.logged("SDKCore", "pay "));
        assertEquals("30000887766501", payCode());
        // Removing gadgets from the map that mmUnits returns for price 1000 leaves that item no
        // unit there; its pay code must be null, not the code the coins order got.
        mmUnits("1000").remove("gadgets");
        ShadowLog.clear();
        order("gadgets", "1000");
        GameDevice.idleUntil(() -> GameDevice.logged("SDKCore", "pay "));
        assertEquals("null", payCode());
    }

    private static void order(String item, String price) throws Exception {
        // Name and description are built from the item, for example "coins name" and "coins
        // description".
        GameDevice.nativeCall(JniPayHelper.class, "order", item, price, item + " name", item + " description");
    }

    private static java.util.List<String> calls() {
        try {
            // gameCalls declares a checked exception; rethrowing it as an AssertionError fails the
            // test and spares callers a throws clause.
            return GameDevice.gameCalls();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The code the last failed payment reached the result listener with. */
    private static String failCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("info")) {
            // Takes the fourth space-separated word and drops its comma: "Brasaria_PaymentFail,
            // code == 21001, ..." splits into "Brasaria_PaymentFail,", "code", "==", "21001," and
            // yields 21001. A later match overwrites an earlier one, and null means none was
            // found.
            if (item.msg.startsWith("Brasaria_PaymentFail, code == ")) code = item.msg.split(" ")[3].replace(",", "");
        }
        return code;
    }

    /** The pay code that the UC pay got last ("null" when none). */
    private static String payCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKCore")) {
            // Takes the third word, so "pay SO 001" yields 001; the last such line wins.
            if (item.msg.startsWith("pay ")) code = item.msg.split(" ")[2];
        }
        return code;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> mmUnits(String price) {
        // mMap is keyed by price, each price maps pay short names to units, and the YIDONGMMSDK
        // entry is keyed by item.
        return (HashMap<String, Object>) ((HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(price)).get("YIDONGMMSDK");
    }

    @SuppressWarnings("unchecked")
    private static Brasaria_OfflineManager.chargeUnit unit(String price, String payShortName, String item) {
        // Follows mMap[price][payShortName][item] to the chargeUnit itself, so the test can change
        // it in place.
        return (Brasaria_OfflineManager.chargeUnit) ((HashMap<String, Object>) ((HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(price)).get(payShortName)).get(item);
    }
}

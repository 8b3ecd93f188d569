/*
 * Stand-in for the UC pay SDK (a billing service, not served by any registry).
 * It takes no money: every order is answered unpaid, unless a test's own call to setPaidForTest
 * makes it answer paid.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

public class SDKCore {
	private static final String TAG = "SDKCore";
	private static boolean paid = false;

	/** For tests only: the orders that follow are answered paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void registerEnvironment(Application application) {
		Log.i(TAG, "registerEnvironment " + application.getPackageName());
	}

	public static void exitSDK(Activity activity) {
		Log.i(TAG, "exitSDK");
	}

	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		Log.i(TAG, "pay " + intent.getStringExtra("cp_order_id") + " " + intent.getStringExtra("pay_code"));
		try {
			JSONObject data = new JSONObject();
			data.put("CP_ORDER_ID", intent.getStringExtra("cp_order_id"));
			data.put("PAY_TYPE", "standin");
			data.put("ORDER_STATUS", paid ? "00" : "01");
			data.put("ATTACH_INFO", intent.getStringExtra("attach_info"));
			listener.onSuccessful(0, new Response(101, data.toString()));
		} catch (JSONException e) {
			listener.onErrorResponse(new SDKError(e.toString()));
		}
	}
}

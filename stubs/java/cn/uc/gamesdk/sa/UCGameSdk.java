/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry).
 * It keeps the listeners it is given, answers init at once and has the player confirm exit.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk sdk = new UCGameSdk();
	private UCCallbackListener<String> initListener;
	private SDKCallbackListener payListener;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	/** type 0: the init listener, type 1: the pay listener */
	@SuppressWarnings("unchecked")
	public void setCallback(int type, Object listener) {
		if (type == 0) {
			initListener = (UCCallbackListener<String>) listener;
		} else if (type == 1) {
			payListener = (SDKCallbackListener) listener;
		}
	}

	public void init(Activity activity, Bundle data) {
		Log.i(TAG, "init " + activity.getPackageName() + " " + data);
		if (initListener != null) {
			initListener.callback(0, "init ok");
		}
		if (payListener != null) {
			payListener.onSuccessful(0, new Response(100, ""));
		}
	}

	public void lifeCycle(Activity activity, ActivityLifeCycle state) {
		Log.i(TAG, "lifeCycle " + state);
	}

	/** The player confirms the exit dialog: code 10. */
	public void exit(Activity activity, UCCallbackListener<String> listener) {
		Log.i(TAG, "exit");
		listener.callback(10, "exit");
	}
}

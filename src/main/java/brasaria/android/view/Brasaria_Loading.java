package brasaria.android.view;

import android.app.Activity;
import android.app.ProgressDialog;

/***
 * 加载进度框
 */
public class Brasaria_Loading {

	private static ProgressDialog mDialog;

	@SuppressWarnings("deprecation")
	public static void show_Loading(Activity act, String message, boolean cancelable) {
		stop_Loading();
		mDialog = new ProgressDialog(act);
		mDialog.setMessage(message);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void stop_Loading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}

package brasaria.android.view;

import android.app.Activity;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/***
 * 在 UI 线程显示 Toast
 */
public class Brasaria_Toast {

	public static void makeText(final Activity act, final String text, final int duration) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, text, duration).show();
			}
		});
	}

	public static void makeText_ex(String text, int duration) {
		makeText(Brasaria_Entry_Model.mActivity, text, duration);
	}
}

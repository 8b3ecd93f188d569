package brasaria.tools.android.logs;

import android.util.Log;

/***
 * SDK 日志输出
 */
public class Logs {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

package brasaria.android.pay;

import android.app.Activity;

/***
 * 按名称取资源
 */
public class Brasaria_GetResId {

	public static String GetString(Activity act, String name) {
		return act.getResources().getString(act.getResources().getIdentifier(name, "string", act.getPackageName()));
	}
}

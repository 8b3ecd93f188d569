package brasaria.android.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/***
 * 应用签名
 */
public class Brasaria_Jni {

	/***
	 * 应用签名证书（第一个签名的字符形式），没有签名时返回空字符串
	 */
	@SuppressWarnings("deprecation")
	public String GetKeystore(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				return info.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}

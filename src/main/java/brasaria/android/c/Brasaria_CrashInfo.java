package brasaria.android.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Properties;

import brasaria.android.pay.Brasaria_Jni;
import brasaria.android.pay.Brasaria_Statics;

/***
 * SDK 还没有 Activity 时，崩溃上报所需的数据直接从 Context 读取
 */
public class Brasaria_CrashInfo {

	private static Brasaria_CrashInfo instance;

	private Context mContext;

	private Properties mCfg;

	private Brasaria_CrashInfo(Context context) {
		mContext = context;
		mCfg = Brasaria_Statics.read_cfg(context);
	}

	public static synchronized Brasaria_CrashInfo getInstance(Context context) {
		if (instance == null || instance.mContext != context) instance = new Brasaria_CrashInfo(context);
		return instance;
	}

	public String get_cfg_value(String key) {
		return mCfg.getProperty(key);
	}

	public String getSign() {
		return new Brasaria_Jni().GetKeystore(mContext);
	}

	/** 没有 READ_PHONE_STATE 权限或读取失败时返回空字符串 */
	@SuppressWarnings("deprecation")
	public String getPhoneIMEI() {
		try {
			if (mContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (imei != null) return imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 读取失败时返回空字符串 */
	@SuppressWarnings("deprecation")
	public String getPhoneMAC() {
		try {
			String mac = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if (mac != null) return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("p_info_imei", getPhoneIMEI());
		header.put("p_info_mac", getPhoneMAC());
		header.put("serviceId", get_cfg_value("serviceId"));
		header.put("channelId", get_cfg_value("channelId"));
		header.put("localeId", get_cfg_value("localeId"));
		return header;
	}
}

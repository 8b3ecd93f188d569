package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ChargingResultListener;
import brasaria.tools.android.logs.Logs;

/***
 * SDK 公共数据与工具方法
 */
public class Brasaria_Statics {

	public static Brasaria_CallBackListener mCallBackListener;

	public static Brasaria_ChargingResultListener mChargingResult;

	public static HashMap<String, String> mMapPhoneInfo;

	/** CMCC 移动，CUM 联通，CTM 电信，其它为空 */
	public static String mSimType = "";

	/** 支付进行中 */
	public static boolean IsExecute = false;

	/** assets/brasaria.cfg，由 Brasaria_Init 加载 */
	static Properties mCfg;

	/***
	 * 读取 assets/brasaria.cfg，失败时返回空配置
	 */
	public static Properties read_cfg(Context context) {
		Properties cfg = new Properties();
		try {
			InputStream in = context.getAssets().open("brasaria.cfg");
			cfg.load(in);
			in.close();
		} catch (Exception e) {
			Logs.e("msg", "brasaria.cfg load fail, e == " + e);
		}
		return cfg;
	}

	public static String get_cfg_value(String key) {
		return mCfg == null ? null : mCfg.getProperty(key);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String CreateRandomString(int n) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static boolean IsNull(String str) {
		return str == null || str.length() == 0;
	}

	/***
	 * 没有 MM 的 mmAppId 时，移动用户通过游戏基地的 consumecode 支付
	 */
	public static boolean IsJscmccPay(Activity act) {
		try {
			ApplicationInfo info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null || info.metaData.getString("mmAppId") == null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static String GetEnableInterface(boolean userCenter, boolean switchAccount, boolean logout) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserCenter", userCenter ? "Enabled" : "Disabled");
			json.put("SwitchAccount", switchAccount ? "Enabled" : "Disabled");
			json.put("Logout", logout ? "Enabled" : "Disabled");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String base64encode(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/***
	 * 请求头：手机信息加上 serviceId、channelId、localeId
	 */
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		if (mMapPhoneInfo != null) header.putAll(mMapPhoneInfo);
		header.put("serviceId", get_cfg_value("serviceId"));
		header.put("channelId", get_cfg_value("channelId"));
		header.put("localeId", get_cfg_value("localeId"));
		return header;
	}

	public static void PaymentFail(int code) {
		IsExecute = false;
		mChargingResult.Brasaria_PaymentFail(code, "", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
	}

	public static void exitGame() {
		mCallBackListener.Brasaria_ExitGame();
	}
}

package brasaria.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ChargingResultListener;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.info.ChargeInfo;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/***
 * SDK 入口：初始化、支付、退出及生命周期，交给渠道计费类处理
 */
public class Brasaria_Entry {

	private static Brasaria_Entry instance;

	public Brasaria_Jni brasaria_jni = new Brasaria_Jni();

	private Brasaria_Base_Charging mCharging;

	public static synchronized Brasaria_Entry getInstance(Activity act) {
		if (instance == null) instance = new Brasaria_Entry();
		if (act != null) Brasaria_Entry_Model.mActivity = act;
		return instance;
	}

	/***
	 * 初始化 SDK；本渠道不使用前三个参数
	 */
	public void Brasaria_Init(String arg0, String arg1, String arg2, Brasaria_CallBackListener listener) {
		Activity act = Brasaria_Entry_Model.mActivity;
		Brasaria_Statics.mCallBackListener = listener;
		Brasaria_Statics.mCfg = Brasaria_Statics.read_cfg(act);

		DK_GetPhoneInfo phoneInfo = DK_GetPhoneInfo.getInstance(act);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("p_info_imei", phoneInfo.getPhoneIMEI());
		map.put("p_info_mac", phoneInfo.getPhoneMAC());
		map.put("p_info_imsi", phoneInfo.getPhoneIMSI());
		map.put("p_info_number", phoneInfo.getPhoneNumber());
		map.put("p_info_ua", phoneInfo.getPhoneUA());
		map.put("p_info_brand", phoneInfo.getPhoneBrand());
		map.put("p_info_model", phoneInfo.getPhoneModel());
		map.put("p_info_version", phoneInfo.getAndroidVersion());
		map.put("p_info_firmware", phoneInfo.getFirmwareOS());
		map.put("p_info_simtype", phoneInfo.getSimType());
		map.put("p_info_devicetype", phoneInfo.getDeviceType());
		map.put("p_info_netstate", phoneInfo.getNetState());
		map.put("p_info_udid", phoneInfo.getDeviceUdid());
		map.put("p_info_screen", phoneInfo.getScreenSize());
		Brasaria_Statics.mMapPhoneInfo = map;

		String simOperator = phoneInfo.getSimType();
		if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
			Brasaria_Statics.mSimType = "CMCC";
		} else if ("46001".equals(simOperator)) {
			Brasaria_Statics.mSimType = "CUM";
		} else if ("46003".equals(simOperator)) {
			Brasaria_Statics.mSimType = "CTM";
		} else {
			Brasaria_Statics.mSimType = "";
		}

		Brasaria_CrashHandler.getInstance().init(act);

		try {
			Brasaria_Channels_Info info = new Brasaria_Channels_Info();
			mCharging = (Brasaria_Base_Charging) Class.forName(info.getPackageName() + "." + info.getClassName()).newInstance();
			mCharging.Init();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "charging init fail, e == " + e);
			listener.Brasaria_InitFail(-1);
		}
	}

	public String Brasaria_GetEnableInterface() {
		return mCharging.GetEnableInterface();
	}

	public void Brasaria_GoCenter() {
		mCharging.Goto_UserCenter();
	}

	public String getOpId() {
		return Brasaria_Statics.mSimType;
	}

	/** brasaria.cfg 中 enableMusic=0 时关闭声音 */
	public boolean Brasaria_EnableMusic() {
		return !"0".equals(Brasaria_Statics.get_cfg_value("enableMusic"));
	}

	/***
	 * 退出游戏：使用渠道退出界面时由渠道回调，否则直接退出
	 */
	public void Brasaria_ExitGame(boolean useChannelExit) {
		if (useChannelExit && mCharging.Exit()) {
			return;
		}
		Brasaria_Statics.exitGame();
	}

	public void Brasaria_Pay_Console(String propId, String price, String currencyType, String propName, String propCount, String propDes, String extend, Brasaria_ChargingResultListener listener) {
		Brasaria_Statics.mChargingResult = listener;
		Brasaria_Statics.IsExecute = true;
		Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo(propId, price, currencyType, propName, propCount, propDes);
		if (mCharging.Analysis_ChargrInfo(null)) {
			mCharging.Pay();
		} else {
			Brasaria_Statics.PaymentFail(106);
		}
	}

	public void onStart() {
		mCharging.onStart();
	}

	public void onResume() {
		mCharging.onResume();
	}

	public void onPause() {
		mCharging.onPause();
	}

	public void onStop() {
		mCharging.onStop();
	}

	public void onRestart() {
		mCharging.onRestart();
	}

	public void onNewIntent(Intent intent) {
		mCharging.onNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mCharging.onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		mCharging.Destroyed();
	}
}

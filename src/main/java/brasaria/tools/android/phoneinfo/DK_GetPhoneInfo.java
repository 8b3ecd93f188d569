/*
 * Collects device and network details for an Activity: identifiers (IMEI, phone number, MAC, a
 * derived device UUID), build and screen data, the SIM operator and the connection state. A single
 * instance is cached in a static field; it keeps the Activity and the telephony and connectivity
 * managers obtained in the constructor. Getters that need READ_PHONE_STATE check it on API 23 and
 * above and return "" when it is denied, and most getters catch exceptions and fall back to "" or
 * "0". getDeviceUdid tries ANDROID_ID, then the IMEI, then a random UUID stored on external
 * storage.
 */
package brasaria.tools.android.phoneinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import brasaria.tools.android.logs.Logs;

/***
 * 该类用于获取手机相应信息
 * */

public class DK_GetPhoneInfo {
	/**
	 * Built from the first Activity passed to getInstance; later calls return this instance and
	 * ignore their argument.
	 */
	private static DK_GetPhoneInfo mDK_GetPhoneInfo = null;

	private Activity mActivity;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;

	private static final String SD_Path = "/DCIM/data/o_our/";
	private static final String RandomUUIDFileName = "UUIDFile";

	/**
	 * Both system services are fetched once here; getDeviceUdid and NetworkIsAvailable fetch their
	 * own managers instead of using these fields.
	 */
	public DK_GetPhoneInfo(Activity act) {
		mActivity = act;
		mTelephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static DK_GetPhoneInfo getInstance(Activity context) {

		if (mDK_GetPhoneInfo == null) {
			mDK_GetPhoneInfo = new DK_GetPhoneInfo(context);
		}

		return mDK_GetPhoneInfo;
	}

	/***
	 * 获取手机IMEI号 android.permission.READ_PHONE_STATE
	 * */
	public String getPhoneIMEI() {
		String imei = "";
		if (!checkREAD_PHONEPermission()) {
			return imei;
		}

		try {
			// getDeviceId may return null, which is passed to the caller unchanged;
			// getPhoneNumber, by contrast, turns null into "".
			imei = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * @return true 表示有 android.permission.READ_PHONE_STATE 权限，或系统版本在 6.0 以下。<br>
	 *         false 表示无 android.permission.READ_PHONE_STATE 权限，且系统版本在 6.0 及以上。
	 * */
	private boolean checkREAD_PHONEPermission() {
		// getAndroidVersion turns SDK_INT into a string, which is parsed back here. Below M (23)
		// there are no runtime permission checks, so the method returns true.
		if (Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M) {
			// Android 版本低于 6.0
		} else {
			// Android 版本等于或高于 6.0
			boolean result = (PackageManager.PERMISSION_GRANTED == mActivity
					.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE"));
			if (!result) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @return true 表示有 android.permission.WRITE_EXTERNAL_STORAGE 权限，或系统版本在 6.0 以下。<br>
	 *         false 表示无 android.permission.WRITE_EXTERNAL_STORAGE 权限，且系统版本在 6.0 及以上。
	 * */
	private boolean check_WRITE_EXTERNAL_STORAGE_Permission() {
		if (Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M) {
			// Android 版本低于 6.0
		} else {
			// Android 版本等于或高于 6.0
			boolean result = (PackageManager.PERMISSION_GRANTED == mActivity
					.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
			if (!result) {
				return false;
			}
		}

		return true;
	}

	/***
	 * 获取手机mac地址 android.permission.ACCESS_WIFI_STATE
	 * */
	public String getPhoneMAC() {

		try {
			WifiManager wifi = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			Logs.i("msg", "info.getMacAddress(), mac == " + mac);
			// Only the 17-character colon form, such as "aa:bb:cc:dd:ee:ff", is accepted. A null
			// value, a wrong length or either of the two listed constant values falls through to
			// reading the sysfs files.
			if (mac == null || mac.length() != 17
					|| "00:00:00:00:00:00".equals(mac)
					|| "02:00:00:00:00:00".equals(mac)) {
				mac = this.getMacAddress();
				Logs.i("msg", "this.getMacAddress(), mac == " + mac);
				if (mac == null || mac.length() != 17
						|| "00:00:00:00:00:00".equals(mac)
						|| "02:00:00:00:00:00".equals(mac)) {
					// If the fallback also fails the same check, "" is returned, so callers never
					// get a rejected value.
					mac = "";
				}
			}
			return mac;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	/***
	 * 获取手机号（sim卡） android.permission.READ_PHONE_STATE
	 * */
	public String getPhoneNumber() {
		String number = "";
		if (!checkREAD_PHONEPermission()) {
			return number;
		}

		try {
			number = mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null and "0" are both turned into "", so callers only need to check for an empty string.
		if (number == null || "0".equals(number)) {
			number = "";
		}

		return number;
	}

	/***
	 * 获取手机IMSI号（不再读取，始终返回空字符串）
	 * */
	public String getPhoneIMSI() {
		return "";
	}

	/***
	 * 获取手机 UA
	 * */
	public String getPhoneUA() {
		String UA = "";
		try {
			// A temporary WebView is created only to read its default user agent string; any
			// exception leaves "".
			WebView webview = new WebView(mActivity);
			UA = webview.getSettings().getUserAgentString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return UA;
	}

	/***
	 * 获取手机品牌
	 * */
	public String getPhoneBrand() {
		return android.os.Build.BRAND;
	}

	/***
	 * 获取手机型号
	 * */
	public String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/***
	 * 获取手机Android版本号
	 * */
	public String getAndroidVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/***
	 * 获取系统固件版本
	 * */
	public String getFirmwareOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	/*
	 * 获取SIM卡运营商代码，获取失败时返回 "0"
	 */
	public String getSimType() {
		// The "0" default is kept only when the call throws; otherwise whatever getSimOperator
		// returns is passed on.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}

	/*
	 * 设备类型: 1 有电话功能 2 无电话功能 0 获取失败
	 */
	public String getDeviceType() {
		String type = "0";

		try {
			int PhoneType = mTelephonyManager.getPhoneType();

			// Any phone type other than NONE counts as "1".
			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {
				type = "2";
			} else {
				type = "1";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;
	}

	/*
	 * 网络状态 0 未开启 1 WiFi 2 NET网络 3 WAP网络
	 */
	public String getNetState() {
		String state = "0";

		// A failed type lookup ("0") takes the phone branch. On a phone, Wi-Fi wins; otherwise a
		// connected mobile network gives "2" or "3" depending on the APN. For example, Wi-Fi off
		// and mobile on APN "cmwap" gives "3".
		if (getDeviceType().equals("2")) {
			// 无电话功能的设备只检查wifi
			if (WifiNetIsEnable()) {
				state = "1";
			}
		} else {
			// 有电话功能的设备
			if (WifiNetIsEnable()) {
				state = "1";
			} else {
				if (!MobileNetIsEnable()) {
					// 移动网络未连接，保持 0
				} else {
					if (ApnIsNet()) {
						state = "2";
					} else {
						state = "3";
					}
				}
			}
		}

		return state;
	}

	/***
	 * 是否有网络连接（包括WIFI和移动网络）
	 * */
	public boolean NetworkIsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// True only for an active network that is both CONNECTED and available; no active network
		// gives false.
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED
				&& network.isAvailable()) {
			return true;
		} else {
			return false;
		}

	}

	/***
	 * 移动网络是否已连接（不包括WIFI）
	 * */
	public boolean MobileNetIsEnable() {
		// 判断是否打开移动网络
		NetworkInfo ni = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only the CONNECTED state counts; CONNECTING and DISCONNECTED both give false.
		if (ni.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * Wifi网络是否可用
	 * */
	public boolean WifiNetIsEnable() {
		// 判断是否打开wifi网络
		NetworkInfo ni = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 判断移动网络接入点是否为 net 类型（名称中不含 wap）
	 * */
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		// 接入点
		boolean returnvalue = false;

		NetworkInfo ni = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apnname = ni.getExtraInfo();
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		// An APN whose lowercased name contains "wap" counts as WAP. For example, "cmwap" gives
		// false and "cmnet" gives true; a network with no APN name counts as net.
		if (apnname == null || apnname.indexOf("wap") < 0) {
			returnvalue = true;
		}

		return returnvalue;
	}

	/***
	 * 获取DeviceUdId
	 * */
	public String getDeviceUdid() {
		String deviceUdid = "";
		String and_id = Settings.Secure.getString(
				mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// This specific ANDROID_ID value, or none, is not used as a device key. The IMEI is
			// used instead, and if that is unavailable, a stored random UUID.
			if (and_id == null || "9774d56d682e549c".equals(and_id)) {
				String imei = null;
				if (checkREAD_PHONEPermission()) {
					TelephonyManager phone = (TelephonyManager) mActivity
							.getSystemService(Context.TELEPHONY_SERVICE);
					imei = phone.getDeviceId();
				}

				if (imei == null) {
					// 若 IMEI 号也未能找到则生成一个随机 uuid，存储于 SD card
					// 中备用（若写入 SD card 失败则返回空字符串）
					deviceUdid = getRandomUUID();
				} else {
					// nameUUIDFromBytes builds an MD5-based (type 3) UUID, so the same IMEI always
					// gives the same id.
					deviceUdid = UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString(); 
				}
			} else {
				// Derived the same way from ANDROID_ID, so the id stays stable for as long as
				// ANDROID_ID does.
				deviceUdid = UUID.nameUUIDFromBytes(and_id.getBytes("utf8"))
						.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return deviceUdid;
	}

	/**
	 * Without write permission on API 23 and above, returns "" without even reading an existing
	 * file. Otherwise it reuses the stored id, or generates one and keeps it only if saving
	 * succeeds, so an id that was not saved is never returned.
	 */
	private String getRandomUUID() {
		if (!check_WRITE_EXTERNAL_STORAGE_Permission()) {
			return "";
		}

		String udid = "";

		// A missing, unreadable or empty file yields null, and each of these leads to a new UUID.
		byte[] b = GetDataFromSD(RandomUUIDFileName);
		if (b != null) {
			udid = new String(b);
		} else {
			udid = UUID.randomUUID().toString();
			boolean SaveResult = SaveDataToSD(udid.getBytes(),
					RandomUUIDFileName);
			if (!SaveResult) {
				udid = "";
			}
		}

		return udid;
	}

	private boolean SaveDataToSD(byte[] b, String filename) {
		String SDCardPath = GetSDCardPath();
		try {
			if (SDCardPath != null) {
				// The file lives at the external storage root plus "/DCIM/data/o_our/UUIDFile";
				// the directory and the file are created when absent.
				String DataFilePath = SDCardPath + SD_Path;

				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);

				if (f.exists() == false) {
					Log.i("msg", "create DataFilePath");
					f.mkdirs();
				}

				if (f_data.exists() == false) {
					Log.i("msg", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}

				// Opening without append mode truncates the file, so any earlier contents are
				// replaced.
				FileOutputStream fout = new FileOutputStream(f_data);

				fout.write(b);

				fout.close();
				return true;
			}
		} catch (Exception e) {
			Log.i("msg", "SaveDataToSD is err,e == " + e);
		}

		// Returns false when external storage is not mounted or when any creation or write step
		// throws.
		return false;
	}

	private byte[] GetDataFromSD(String filename) {

		byte[] b = null;

		String SDCardPath = GetSDCardPath();

		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);

				FileInputStream fis = new FileInputStream(f_data);
				int in;
				// Copies the file one byte at a time until the end of the stream.
				while ((in = fis.read()) != -1) {
					bos.write(in);
				}

				// An empty file leaves b null, the same result as a missing file.
				if (bos.size() > 0) {
					b = bos.toByteArray();
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Log.i("msg", "GetDataFromSD is err,e == " + e);
			return null;

		}
		return b;
	}

	private String GetSDCardPath() {

		String sdcard = null;

		// Any state other than MEDIA_MOUNTED, including a read-only mount, is treated as having no
		// storage.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdcard = Environment.getExternalStorageDirectory().toString();
		}

		return sdcard;

	}

	public String getScreenSize() {

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();

		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		// Returns "width*height" in pixels; for example, 1080 by 1920 gives "1080*1920".
		return String.valueOf(W) + "*" + String.valueOf(H);
	}

	/**
	 * 从 wlan0 读取MAC地址，失败时再从 eth0 读取
	 * 
	 * @return
	 */
	private String getMacAddress() {
		String macSerial = null;
		String str = "";
		try {
			// Runs cat as a child process and keeps only the first line of its output, trimmed;
			// this value is not upper-cased.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			while (null != str) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}

		if (macSerial == null || "".equals(macSerial)) {
			try {
				// The eth0 fallback is upper-cased and cut to its first 17 characters, dropping
				// anything after the colon form, such as a newline. Content shorter than 17
				// characters throws an unchecked exception that this catch does not handle, so
				// getPhoneMAC's catch returns "".
				macSerial = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				macSerial = null;
			}
		}

		return macSerial;

	}

	/**
	 * 读取文件内容作为字符串返回
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	private String loadFileAsString(String filePath) throws IOException {
		// Reads the whole file in chunks of 1024 characters and joins them in order.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

}

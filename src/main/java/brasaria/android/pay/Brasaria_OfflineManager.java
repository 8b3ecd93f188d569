package brasaria.android.pay;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/***
 * 离线计费点表 assets/offline_fee.cfg：价格（分） -> 计费方式 -> 道具 -> 计费点
 */
public class Brasaria_OfflineManager {

	public static int offlineFeeIdVersion = 2;

	private static Brasaria_OfflineManager instance;

	public HashMap<String, Object> mMap = new HashMap<String, Object>();

	public static class chargeUnit {
		public String chargeunitId;
		public HashMap<String, String> mMap_params = new HashMap<String, String>();
	}

	public static synchronized Brasaria_OfflineManager getInstance() {
		if (instance == null) {
			instance = new Brasaria_OfflineManager();
			instance.load();
		}
		return instance;
	}

	private void load() {
		try {
			InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open("offline_fee.cfg");
			byte[] data = new byte[in.available()];
			int read = 0;
			while (read < data.length) read += in.read(data, read, data.length - read);
			in.close();
			JSONObject prices = new JSONObject(new String(data, "UTF-8"));
			for (Iterator<String> p = prices.keys(); p.hasNext();) {
				String price = p.next();
				JSONObject payShortNames = prices.getJSONObject(price);
				HashMap<String, Object> map_payShortNames = new HashMap<String, Object>();
				for (Iterator<String> s = payShortNames.keys(); s.hasNext();) {
					String payShortName = s.next();
					JSONObject props = payShortNames.getJSONObject(payShortName);
					HashMap<String, Object> map_chargeUnits = new HashMap<String, Object>();
					for (Iterator<String> i = props.keys(); i.hasNext();) {
						String propId = i.next();
						JSONObject unit = props.getJSONObject(propId);
						chargeUnit mchargeUnit = new chargeUnit();
						mchargeUnit.chargeunitId = unit.optString("chargeunitId", null);
						JSONObject params = unit.optJSONObject("params");
						if (params != null) {
							for (Iterator<String> k = params.keys(); k.hasNext();) {
								String key = k.next();
								mchargeUnit.mMap_params.put(key, params.getString(key));
							}
						}
						map_chargeUnits.put(propId, mchargeUnit);
					}
					map_payShortNames.put(payShortName, map_chargeUnits);
				}
				mMap.put(price, map_payShortNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "offline_fee.cfg load fail, e == " + e);
		}
	}
}

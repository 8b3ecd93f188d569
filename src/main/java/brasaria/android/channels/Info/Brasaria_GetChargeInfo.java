package brasaria.android.channels.Info;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/***
 * 向计费服务器 (initPayUrl) 申请订单
 */
public class Brasaria_GetChargeInfo {

	private Activity mActivity;

	public interface GetChargeInfo_Listener {
		/** 请求开始，在主线程回调 */
		public void start();

		/***
		 * 请求结束，在主线程回调
		 * @param flag 0 有应答；1 无应答
		 * @param code 应答中的 code，无应答时为 -1
		 * @param response 应答，无应答时为 null
		 */
		public void GetChargeInfo_Res(int flag, int code, JSONObject response);
	}

	public Brasaria_GetChargeInfo(Activity act) {
		mActivity = act;
	}

	public void start_getChargeInfo_new(String propId, String propName, String propCount, String currencyPrice, String currencyType,
			String virtualCoin, String virtualCoinUnit, String chargeunitId, String extend, final GetChargeInfo_Listener listener) {
		final JSONObject req = new JSONObject();
		try {
			req.put("propId", propId);
			req.put("propName", propName);
			req.put("propCount", propCount);
			req.put("currencyPrice", currencyPrice);
			req.put("currencyType", currencyType);
			req.put("virtualCoin", virtualCoin);
			req.put("virtualCoinUnit", virtualCoinUnit);
			req.put("chargeunitId", chargeunitId);
			req.put("extend", extend);
			req.put("serviceId", Brasaria_Statics.get_cfg_value("serviceId"));
			req.put("channelId", Brasaria_Statics.get_cfg_value("channelId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				listener.start();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				String res = new Brasaria_Go_Http(mActivity).Get_HttpString(Brasaria_Statics.get_cfg_value("initPayUrl"), req.toString(), false, false, Brasaria_Statics.getHeader(), 0);
				Logs.i("msg", "getChargeInfo, res == " + res);
				JSONObject json = null;
				try {
					if (res != null) json = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final JSONObject response = json;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (response == null) {
							listener.GetChargeInfo_Res(1, -1, null);
						} else {
							listener.GetChargeInfo_Res(0, response.optInt("code", -1), response);
						}
					}
				});
			}
		}).start();
	}
}

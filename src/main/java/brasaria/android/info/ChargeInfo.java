package brasaria.android.info;

import org.json.JSONObject;

/***
 * 计费信息：道具、价格（分）及服务器下发的订单
 */
public class ChargeInfo {

	private String propId;
	private String propName;
	private String propCount;
	private String propDes;
	private String currencyPrice;
	private String currencyType;
	private String orderId;
	private String chargeType;
	private String combinePrice;
	private JSONObject channelData;
	private String virtualCoin;
	private String virtualCoinUnit;

	public ChargeInfo(String propId, String currencyPrice, String currencyType, String propName, String propCount, String propDes) {
		this.propId = propId;
		this.currencyPrice = currencyPrice;
		this.currencyType = currencyType;
		this.propName = propName;
		this.propCount = propCount;
		this.propDes = propDes;
	}

	/***
	 * 解析服务器返回的计费信息，缺少 orderId 或 chargeType 时返回 null
	 */
	public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject response) {
		if (response == null || !response.has("orderId") || !response.has("chargeType")) {
			return null;
		}
		ChargeInfo info = new ChargeInfo(propId, null, currencyType, null, null, null);
		info.orderId = response.optString("orderId");
		info.chargeType = response.optString("chargeType");
		info.combinePrice = response.optString("combinePrice");
		info.channelData = response.optJSONObject("channelData");
		return info;
	}

	public String getPropId() {
		return propId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropCount() {
		return propCount;
	}

	public void setPropCount(String propCount) {
		this.propCount = propCount;
	}

	public String getPropDes() {
		return propDes;
	}

	public void setPropDes(String propDes) {
		this.propDes = propDes;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}

	public void setCurrencyPrice(String currencyPrice) {
		this.currencyPrice = currencyPrice;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getChargeType() {
		return chargeType;
	}

	public String getCombinePrice() {
		return combinePrice;
	}

	public JSONObject getChannelData() {
		return channelData;
	}

	public void setVirtualCoin(String virtualCoin) {
		this.virtualCoin = virtualCoin;
	}

	public void setVirtualCoinUnit(String virtualCoinUnit) {
		this.virtualCoinUnit = virtualCoinUnit;
	}
}

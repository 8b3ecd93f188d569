package brasaria.android.callback;

/***
 * 支付结果回调
 */
public interface Brasaria_ChargingResultListener {

	public void Brasaria_PaymentSuccess(int code, String ssid, String pbid);

	public void Brasaria_PaymentFail(int code, String ssid, String pbid);
}

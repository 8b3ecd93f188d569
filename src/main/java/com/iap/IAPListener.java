package com.iap;

import android.content.Context;

import brasaria.android.callback.Brasaria_ChargingResultListener;
import brasaria.tools.android.logs.Logs;

/**
 * Hands a payment result to the native game with the code of the item being bought.
 */
public class IAPListener implements Brasaria_ChargingResultListener {
	private Context context;
	private String code;

	public IAPListener(Context context) {
		this.context = context;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void Brasaria_PaymentSuccess(int resultCode, String ssid, String pbid) {
		Logs.i("info", "Brasaria_PaymentSuccess, code == " + resultCode + ", pbid == " + pbid);
		JniHandler.orderSuccess(code);
	}

	@Override
	public void Brasaria_PaymentFail(int resultCode, String ssid, String pbid) {
		Logs.i("info", "Brasaria_PaymentFail, code == " + resultCode + ", pbid == " + pbid);
		JniHandler.orderFaild(code);
	}
}

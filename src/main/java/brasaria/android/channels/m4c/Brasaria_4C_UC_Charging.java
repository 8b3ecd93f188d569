/*
 * Connects the game's payment flow to the UC game and payment SDKs for one channel.
 * Analysis_ChargrInfo looks up the current item in the offline fee table held by
 * Brasaria_OfflineManager and stores a carrier code, a pay type and a charge-unit id in instance
 * fields. Pay turns those into a pay code and calls StartPay, which asks the server for charge
 * details and, for charge type 1, hands off to pay_uc. The UC SDK's asynchronous reply is posted
 * as a Message to a static Handler, which reports success or failure through Brasaria_Statics.
 * Analysis must run before Pay, because Pay reads the fields it fills; the remaining overrides
 * forward Activity lifecycle events to UCGameSdk or do nothing.
 */
package brasaria.android.channels.m4c;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.android.pay.Brasaria_OfflineManager.chargeUnit;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_4C_UC_Charging extends Brasaria_Base_Charging {

	/**
	 * Read once in Init by reflection. The value 2 makes Analysis_ChargrInfo use the v2 lookup and
	 * any other value the old one; it stays 0 until Init runs, so analysis before Init takes the
	 * old path.
	 */
	private int offlineManagerVersion;
	/**
	 * Pay types chosen by analysis from the SIM type. 0, the initial and reset value of mPayType,
	 * means none matched, and Pay then leaves mPayCode null.
	 */
	private static final int PayType_cmcc=1;
	private static final int PayType_cum=2;
	private static final int PayType_ctm=3;
	private static final int PayType_jscmcc=4;
	/**
	 * Code sent to the UC SDK as pay_code; rebuilt on each Pay call and read later, inside the
	 * charge-info callback.
	 */
	private String mPayCode;
	/**
	 * Charge-unit id set by analysis; Pay forwards it to the server request, and StartPay also
	 * stores it in the charge info.
	 */
	private String chargeunitId;
	private String chargeTime;
	/**
	 * Built and logged in Pay from the current time with separators stripped, plus two random
	 * characters.
	 */
	private String sdkOrderId;
	
	
	/**
	 * Carrier-specific codes filled by analysis; Pay reads only the one that matches mPayType.
	 */
	private String mm_Pay_Code="";
	private String mBillingIndex="";
	private String mVacCustomCode="";
	private String mEgame_Prop_Alias="";
	private int mPayType = 0;
	
	
	/**
	 * Reads the offline table version first, then tells UCGameSdk the activity was created.
	 * Brasaria_InitSuccess is reached only if both calls return; any exception skips it and is
	 * only logged, so the caller hears nothing of the failure.
	 */
	@Override
	public void Init() {
		try {
			offlineManagerVersion = getOfflineManagerVersion();
			Logs.i( "msg", "offlineManagerVersion == "+offlineManagerVersion);
			UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_CREATE);
			Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg" , "4c sdk init fail, e == "+e);
		}
	}


	/**
	 * Reads the public static int offlineFeeIdVersion by reflection instead of a direct reference.
	 * If the class or field is absent or unreadable, the stack trace is printed and 1 is returned,
	 * which selects the old analysis.
	 */
	private int getOfflineManagerVersion() {
		try {
			Class<?> cls = Class.forName("brasaria.android.pay.Brasaria_OfflineManager");
			Field field = cls.getField("offlineFeeIdVersion");
			return field.getInt(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Returns true in every case; the real outcome reaches the caller later through the payment
	 * callbacks.
	 */
	@Override
	public boolean Pay() {
		// Cleared first so that a pay type with no usable code, including 0, sends no pay_code.
		mPayCode = null;
		// Separators are removed from getTimeDate's text, so a value shaped like A-B C:D becomes
		// ABCD, then two random characters are appended.
		sdkOrderId = Brasaria_Statics.getTimeDate().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + Brasaria_Statics.CreateRandomString(2);
		Logs.i("msg", "sdkOrderId == "+sdkOrderId);
		chargeTime = Brasaria_Statics.getTimeDate();
		Logs.i("msg", "chargeTime == "+chargeTime);
		try {
			switch (mPayType) {
			case PayType_cmcc:
				mPayCode = mm_Pay_Code;
				break;
			case PayType_cum:
				// For CUM and jscmcc the pay code is the last three characters: a code ABCDEFG123
				// of length 10 gives substring(7, 10), which is 123. A code shorter than three
				// characters throws, and the catch below turns that into failure 102 and a toast.
				if (!Brasaria_Statics.IsNull(mVacCustomCode)) {
					mPayCode = mVacCustomCode.substring(mVacCustomCode.length() - 3, mVacCustomCode.length());
				}
				break;
			case PayType_ctm:
				mPayCode = mEgame_Prop_Alias;
				break;
			case PayType_jscmcc:
				if (!Brasaria_Statics.IsNull(mBillingIndex)) {
					mPayCode = mBillingIndex.substring(mBillingIndex.length() - 3, mBillingIndex.length());
				}
				break;
			}
			// Runs even when mPayCode stays null; StartPay does the network check and the server
			// request.
			StartPay(chargeunitId);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "4C Pay is error, e == " + e); 
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_pay_fail"), Toast.LENGTH_SHORT);			
		}
		return true;
	}
	
	/**
	 * Fills an Intent with the order extras that SDKCore.pay reads and registers a listener that
	 * turns each SDK reply into a Message for mHandler. It reads the shared mChargeInfo, which
	 * StartPay has just replaced with the server's parsed reply, so it must run after that
	 * replacement.
	 */
	private void pay_uc(String paycode, JSONObject cdata) throws Exception {
		Intent payIntent = new Intent();
		payIntent.putExtra("cp_order_id", Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
		String mGameName  = Brasaria_Entry_Model.mActivity.getApplicationInfo().loadLabel(Brasaria_Entry_Model.mActivity.getPackageManager()).toString();
		payIntent.putExtra("app_name", mGameName);
		String unit = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
		String count = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount();
		// A count of 1 shows the bare unit name; otherwise count and unit are joined with no
		// space, so count 5 and unit Gold give 5Gold.
		String product_name = "1".equals(count)?unit:(count+unit);
		payIntent.putExtra("product_name", product_name);
		// The combined price is in hundredths: 600 becomes 6.0 and is sent as the text 6.0.
		// Non-numeric text throws NumberFormatException, which StartPay's catch reports as a
		// failure.
		float price =Float.parseFloat(Brasaria_Entry_Model.getInstance().mChargeInfo.getCombinePrice())/100;
		payIntent.putExtra("order_amount", price+"");
		// pay_code is added only when Pay produced a code that IsNull does not reject.
		if (!Brasaria_Statics.IsNull(paycode)) {
			payIntent.putExtra("pay_code", paycode);			
		}
		// The prop id travels as attach_info and comes back as ATTACH_INFO, which becomes pbid in
		// the result.
		payIntent.putExtra("attach_info", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		Logs.i("msg", "payIntent == "+payIntent.getExtras().toString());
		SDKCore.pay(Brasaria_Entry_Model.mActivity, payIntent, new SDKCallbackListener() {
			@Override
			public void onSuccessful(int status, Response response) {
				// 100: init callback, 101: pay callback
				if(response.getType() == 100){
					Logs.i("msg", "pay_uc, LISTENER_TYPE_INIT");
				}else if(response.getType() == 101){
					response.setMessage("00");
					try {
						// CP_ORDER_ID, PAY_TYPE and ORDER_STATUS are required, so a missing one
						// throws JSONException and the reply is reported as 1800; ATTACH_INFO is
						// optional and becomes empty when absent.
						JSONObject data = new JSONObject(response.getData());
						Logs.i("msg", "uc pay respones == "+data.toString());
						String orderId = data.getString("CP_ORDER_ID");
						String payType = data.getString("PAY_TYPE");
						String orderStatus = data.getString("ORDER_STATUS");
						String attachInfo = data.optString("ATTACH_INFO");
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ssid", orderId);
						map.put("pbid", attachInfo);
						map.put("paytype", payType);
						if ("00".equals(orderStatus)) {//充值成功
							Message msg = new Message();	
							msg.what = 1600;
							msg.obj = map;
							mHandler.sendMessage(msg);
						}else {//充值失败
							Message msg = new Message();	
							msg.what = 1700;
							msg.obj = map;
							mHandler.sendMessage(msg);
						}							
					} catch (JSONException e) {
						e.printStackTrace();
						Logs.e("msg" , "pay is fail, ex == "+e);
						Message msg = new Message();
						msg.what = 1800;
						mHandler.sendMessage(msg);
					}
				}else{
					// Any reply type other than 100 or 101 is handled like an SDK error.
					Logs.i("msg", "pay_uc, OTHER");
					Message msg = new Message();	
					msg.what = 1800;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onErrorResponse(SDKError error) {
				String errorMsg = error.getMessage();
				Logs.i("msg", "pay_uc, onErrorResponse, errorMsg == "+errorMsg);
				Message msg = new Message();	
				msg.what = 1800;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Static and built with the no-argument constructor, so it is bound to the Looper of the
	 * thread that loads this class; the SDK callbacks post here so that results are reported on
	 * that thread. 1600 and 1700 carry the ssid/pbid map, while 1800 carries nothing.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1600:
				HashMap<String, String> map_1600=(HashMap<String, String>) msg.obj;
				// If no result listener is registered, the outcome is dropped without notice.
				if (Brasaria_Statics.mChargingResult!=null) {
					String ssid=map_1600.get("ssid");
					String pbid=map_1600.get("pbid");
					Brasaria_Statics.mChargingResult.Brasaria_PaymentSuccess(101,ssid,pbid);
				}
				break;

			case 1700:
				HashMap<String, String> map_1700=(HashMap<String, String>) msg.obj;
				if (Brasaria_Statics.mChargingResult!=null) {
					String ssid=map_1700.get("ssid");
					String pbid=map_1700.get("pbid");
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(102,ssid, pbid);
				}
				break;
				
			case 1800:
				// 1800 goes through Brasaria_Statics.PaymentFail instead of the listener, with
				// code -4.
				Brasaria_Statics.PaymentFail(-4);
				break;


			}
		}
	};

	/**
	 * Always false; this channel offers no login.
	 */
	@Override
	public boolean Login() {
		return false;
	}
	
	@Override
	public void Destroyed() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_DESTROY);
		SDKCore.exitSDK(Brasaria_Entry_Model.mActivity);
	}
	
	
	@Override
	public void SwitchAccount() {
	}

	@Override
	public void Goto_UserCenter() {
		
	}


	@Override
	public void logout() {
		
	}


	/**
	 * Resets the codes for the jscmcc, CUM and CTM paths, then picks the lookup by
	 * offlineManagerVersion.
	 */
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		mBillingIndex = "";
		mVacCustomCode = "";
		mEgame_Prop_Alias = "";
		if (offlineManagerVersion == 2) {
			return Analysis_ChargrInfo_v2(data);
		}else {
			return Analysis_ChargrInfo_old(data);
		}
	}

	/**
	 * Works only offline: a non-null data argument skips everything and returns false. The table
	 * is keyed by currency price, then by SDK name, then by prop id; when an SDK's map has exactly
	 * one entry, that entry is read under gamepropId instead of the prop id. The carrier entry
	 * only sets a code and mPayType, while success depends solely on the pcuc entry, whose
	 * charge-unit id becomes chargeunitId.
	 */
	public boolean Analysis_ChargrInfo_old(JSONObject data) {
		boolean isok = false;
		chargeunitId = null;
		mPayType = 0;

		if (null == data) {
			Logs.i("msg", "offine analysis");
			if (Brasaria_OfflineManager.getInstance().mMap.size()>0) {

				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				if (map_payShortNames == null) {
					Logs.i("msg", "price is not found in offline_fee.cfg");
					return isok;
				}else {
					HashMap<String, Object> map_chargeUnits;
					// CMCC SIMs use the YIDONGMMSDK entry unless that entry is missing or
					// IsJscmccPay returns true, in which case YOUXIJIDIDANJISDK is tried.
					if ("CMCC".equals(Brasaria_Statics.mSimType)) {
						map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("YIDONGMMSDK");
						if (map_chargeUnits != null && !Brasaria_Statics.IsJscmccPay(Brasaria_Entry_Model.mActivity)) {
							Brasaria_OfflineManager.chargeUnit mchargeUnit;
							if (map_chargeUnits.size() ==1 ) {
								mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
							}else {
								mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
							if (mchargeUnit != null) {
								try {
									// mPayType is set after trim, so a missing paycode throws
									// before the assignment and mPayType stays 0.
									mm_Pay_Code=mchargeUnit.mMap_params.get("paycode").trim();
									mPayType = PayType_cmcc;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}						
						else {
							map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("YOUXIJIDIDANJISDK");
							if (map_chargeUnits != null) {
								Brasaria_OfflineManager.chargeUnit mchargeUnit;
								if (map_chargeUnits.size() == 1) {
									mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
								}else {
									mchargeUnit = (chargeUnit)map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								}
								if (mchargeUnit != null) {
									try {
										mBillingIndex=mchargeUnit.mMap_params.get("consumecode").trim();
										mPayType = PayType_jscmcc;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

					}else if ("CUM".equals(Brasaria_Statics.mSimType)) {
						map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("UNIPAYSDK");
						if (map_chargeUnits != null) {
							Brasaria_OfflineManager.chargeUnit mchargeUnit;
							if (map_chargeUnits.size() == 1) {
								mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
							}else {
								mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
							if (mchargeUnit != null) {
								try {
									mVacCustomCode=mchargeUnit.mMap_params.get("customCode").trim();
									mPayType = PayType_cum;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}else if ("CTM".equals(Brasaria_Statics.mSimType)) {
						map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("DIANXINAIYOUXIDANJISDK");
						if (map_chargeUnits != null) {
							Brasaria_OfflineManager.chargeUnit mchargeUnit;
							if (map_chargeUnits.size() == 1) {
								mchargeUnit =(chargeUnit) map_chargeUnits.get("gamepropId");
							}else {
								mchargeUnit =(chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
							if (mchargeUnit != null) {
								try {
									mEgame_Prop_Alias=mchargeUnit.mMap_params.get("prop_alias").trim();
									mPayType = PayType_ctm;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}		
					}
					// Looked up for every SIM type, including unrecognised ones; without this
					// entry the method returns false even when a carrier code was found.
					map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("pcuc");
					if (map_chargeUnits != null) {
						Brasaria_OfflineManager.chargeUnit mchargeUnit;
						if (map_chargeUnits.size() == 1) {
							mchargeUnit = (chargeUnit) map_chargeUnits.get("gamepropId");
						}else {
							mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						}

						if (mchargeUnit != null) {
							try {
								// A null chargeunitId throws here, is caught, and isok stays
								// false.
								chargeunitId = mchargeUnit.chargeunitId.trim();								
								Logs.i("msg", "chargeunitId == "+chargeunitId);
								isok = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}		
					}
				}
			}
		}
		Logs.i("msg", "4C Analysis_ChargrInfo_old, mPayType == "+mPayType);
		return isok;
	}


	/**
	 * Same table layout as the old lookup, except units are always keyed by prop id and each
	 * carrier match also sets chargeunitId. Only the pcuc entry returns true, and its id
	 * overwrites any carrier one; with no pcuc match the method returns false and leaves the
	 * carrier fields set.
	 */
	private boolean Analysis_ChargrInfo_v2(JSONObject data) {
		boolean isok = false;
		chargeunitId = null;
		mPayType = 0;

		if (null == data) {
			Logs.i("info", "offine analysis");
			if (Brasaria_OfflineManager.getInstance().mMap.size()>0) {

				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				if (map_payShortNames == null) {
					Logs.i("info", "price is not found in offline_fee.cfg");
					return isok;
				}
				HashMap<String, Object> map_chargeUnits;
				Brasaria_OfflineManager.chargeUnit mchargeUnit;
				if ("CMCC".equals(Brasaria_Statics.mSimType)) {
					map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get("YIDONGMMSDK");
					if (map_chargeUnits != null && !Brasaria_Statics.IsJscmccPay(Brasaria_Entry_Model.mActivity)) {
						mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if (mchargeUnit != null) {
							try {
								mm_Pay_Code=mchargeUnit.mMap_params.get("paycode").trim();
								mPayType = PayType_cmcc;
								chargeunitId=mchargeUnit.chargeunitId.trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else {
						map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("YOUXIJIDIDANJISDK");
						if (map_chargeUnits != null) {
							mchargeUnit =(chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							if (mchargeUnit != null) {						
								try {
									mBillingIndex=mchargeUnit.mMap_params.get("consumecode").trim();
									mPayType = PayType_jscmcc;
									chargeunitId=mchargeUnit.chargeunitId.trim();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}else if ("CUM".equals(Brasaria_Statics.mSimType)) {
					map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("UNIPAYSDK");
					if (map_chargeUnits != null) {
						mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if (mchargeUnit != null) {
							try {
								mVacCustomCode=mchargeUnit.mMap_params.get("customCode").trim();
								chargeunitId=mchargeUnit.chargeunitId.trim();
								mPayType = PayType_cum;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else if ("CTM".equals(Brasaria_Statics.mSimType)) {
					map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("DIANXINAIYOUXIDANJISDK");
					if (map_chargeUnits != null) {
						mchargeUnit =(chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						if (mchargeUnit != null) {
							try {
								mEgame_Prop_Alias=mchargeUnit.mMap_params.get("prop_alias").trim();
								mPayType = PayType_ctm;
								chargeunitId=mchargeUnit.chargeunitId.trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}		
				}
				map_chargeUnits=(HashMap<String, Object>) map_payShortNames.get("pcuc");
				if (map_chargeUnits != null) {
					mchargeUnit = (chargeUnit) map_chargeUnits.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					if (mchargeUnit != null) {
						try {
							chargeunitId = mchargeUnit.chargeunitId.trim();								
							Logs.i("msg", "chargeunitId == "+chargeunitId);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}		
				}
			}
		}
		return isok;
	}

	@Override
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(false, false, false);
	}

	@Override
	public void ShowFloatFrame() {
	}

	@Override
	public void CloseFloatFrame() {
	}

	/**
	 * onStart and the callbacks below each forward one Activity event to UCGameSdk for the shared
	 * activity; onConfigurationChanged forwards nothing.
	 */
	@Override
	public void onStart() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_START);		
	}

	@Override
	public void onResume() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_RESUME);		
	}

	@Override
	public void onPause() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_PAUSE);		
	}

	@Override
	public void onStop() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_STOP);
	}

	@Override
	public void onRestart() {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_RESTART);		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public void onNewIntent(Intent intent) {
		UCGameSdk.defaultSdk().lifeCycle(Brasaria_Entry_Model.mActivity, ActivityLifeCycle.LIFE_ON_NEW_INTENT);
	}

	/**
	 * Without a network it shows a long toast and reports -5 without contacting the server.
	 * Otherwise it requests charge details for chargeunitId, with a loading dialog shown while it
	 * waits.
	 */
	public void StartPay(String chargeunitId) {
		if ( !DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable() ) {
			Brasaria_Toast.makeText_ex(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"), Toast.LENGTH_LONG);			
			Brasaria_Statics.PaymentFail(-5);
		}else {
			Brasaria_GetChargeInfo mGetChargeInfo = new Brasaria_GetChargeInfo(Brasaria_Entry_Model.mActivity);
			// The item fields are captured before the request because the success path replaces
			// mChargeInfo and has to copy them back.
			final String mPropId = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId();
			String mPropName = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
			String mPropDes = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropDes();
			String mPropCount =  Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount();
			String mCurrencyPrice = Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice();
			final String mCurrencyType = Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType();
			mGetChargeInfo.start_getChargeInfo_new(mPropId, mPropName, mPropCount, mCurrencyPrice, mCurrencyType, "", "", chargeunitId, "",new Brasaria_GetChargeInfo.GetChargeInfo_Listener() {

				@Override
				public void start() {
					Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_prepareing"), false);
				}

				@Override
				public void GetChargeInfo_Res(int flag, int code, JSONObject response) {
					Brasaria_Loading.stop_Loading();
					// Only flag 0 together with code 21000 proceeds; anything else shows a toast
					// and fails with the server's code itself.
					if (code == 21000 && flag == 0) {
						Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo(mPropId, mCurrencyType, response);
						if (null == Brasaria_Entry_Model.getInstance().mChargeInfo) {
							// IsExecute is cleared here because this early return skips the reset
							// at the end of the callback.
							Brasaria_Statics.IsExecute = false;
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"), Toast.LENGTH_SHORT);
							Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", mPropId);
							return;
						}
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(mPropName);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(mPropCount);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(mPropDes);
						// Stores the charge-unit id with a prefix, so id 12 is stored as
						// brasariaParam=12.
						Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit("brasariaParam="+chargeunitId);
						Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin("");
						Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice(mCurrencyPrice);

						String paytype = Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType();
						// Only charge type 1 leads to pay_uc; any other type ends with IsExecute
						// cleared and no result reported.
						if (paytype.equals("1")) {
							//uc支付 
							try {
								pay_uc(mPayCode, Brasaria_Entry_Model.getInstance().mChargeInfo.getChannelData());
							} catch (Exception e) {
								e.printStackTrace();
								Logs.e("msg", "Analysis_ChargrInfo, e == " + e);
								Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror")+code, Toast.LENGTH_SHORT);
								// On this path code is always 21000, since the branch required it,
								// so an exception while building or sending the UC order is
								// reported with 21000.
								Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", mPropId);
							}
						}
					} else {
						Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror")+code, Toast.LENGTH_SHORT);
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", mPropId);
					}
					// Reset on every path except the parse failure above, which resets it before
					// returning.
					Brasaria_Statics.IsExecute = false;
				}
			});
		}

	}

	/**
	 * Returns true at once; the quit happens later in the callback. Codes other than 10 are
	 * ignored, and the game keeps running.
	 */
	@Override
	public boolean Exit() {
		UCGameSdk.defaultSdk().exit(Brasaria_Entry_Model.mActivity, new UCCallbackListener<String>() {
			@Override
			public void callback(int code, String msg) {
				// 10: exit dialog closed, game should quit
				if (10 == code) {
					Brasaria_Statics.exitGame();
				}
			}	
			});
		return true;
	}
}

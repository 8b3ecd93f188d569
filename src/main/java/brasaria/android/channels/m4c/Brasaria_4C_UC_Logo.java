/*
 * Launch activity that reads the app credentials and the game's main activity class from manifest
 * meta-data, initialises the UC game SDK with them, and starts the game once the SDK reports
 * success. Two callbacks are registered before init: type 1 handles pay and init responses and
 * finishes this activity, and type 0 reports init status and launches the game on status 0.
 * gameActivityClass is set in onCreate and read later by startGameActivity, so it has to be
 * resolved before init is called.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class Brasaria_4C_UC_Logo extends Activity {

	/**
	 * Stays null when the "brasaria_class_name" meta-data entry is missing, and the game is then
	 * never started.
	 */
	private Class<?> gameActivityClass=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When the launcher opens the app while its task already exists, this extra launch
			// instance closes itself instead of initialising the SDK a second time.
			if (!this.isTaskRoot()) {
				Intent intent = getIntent();
				String intentAction = intent.getAction();
				if (intentAction != null
						&& intentAction.equals(Intent.ACTION_MAIN)) {
					Log.i("msg", "!this.isTaskRoot(), finish it");
					finish();
					return;
				}
			}
			
			ApplicationInfo info = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			String appId=null;
			String appKey=null;
			if (info != null) {
				appId=info.metaData.getString("mmAppId");
				if(appId!=null){
					// Drops the first three characters of the meta-data value, so "abc12345"
					// becomes "12345"; a value shorter than three characters throws, and the outer
					// catch handles it.
					appId = appId.substring(3);
				}
				appKey=info.metaData.getString("mmAppKey");
				
				Log.i("msg", "appId == "+appId+", appKey == "+(appKey!=null ? "***" : null));
				
				String gameMainClass = info.metaData.getString("brasaria_class_name");
				Log.i("msg", "gameMainClass == "+gameMainClass);
				if(gameMainClass!=null){
					// If the class cannot be found, the exception jumps to the catch below, so
					// initUC is skipped and the SDK is not initialised.
					gameActivityClass=Class.forName(gameMainClass);
				}
			}
			
			// appId and appKey are null when the meta-data is missing; initUC then sends an empty
			// Bundle.
			initUC(appId, appKey);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msg", "4c sdk init fail, e == " + e);
		}
	}

	private void initUC(String appId, String appKey){
		//这里设置的是通知游戏支付结果的监听器
		UCGameSdk.defaultSdk().setCallback(1,
				new SDKCallbackListener() {

					@Override
					public void onSuccessful(int statuscode, Response response) {
						if (response.getType() == 100) { // 初始化回调信息
							Log.i("msg", "UC PAY INIT OK");
						} else if (response.getType() == 101) {
							// For type 101, the response message is set to "00" before the data is
							// parsed as JSON; a parse failure is only logged.
							response.setMessage("00");
							try {
								JSONObject data = new JSONObject(response.getData());
								Log.i("msg", "initUC, LISTENER_TYPE_PAY, data == "+data.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("msg", "budan is fail");
							}
						}
						
						// Every successful response type finishes this launch activity, and any
						// game activity it started stays open.
						finish();
					}

					@Override
					public void onErrorResponse(SDKError errorinfo) {
						String msg = errorinfo.getMessage(); //错误信息
						Log.e("msg", "initUC onErrorResponse, msg == "+msg);
						finish();
					}
				});
		
    
        UCCallbackListener<String> client = new UCCallbackListener<String>() {
        	@Override 
        	public void callback(int statuscode, String data) {
	        	// 判断状态码
	        	switch (statuscode) {
	        	// 初始化成功
	        	case 0:
	        		Log.i("msg", "initUC SUCCESS");
	        		// Only status 0 starts the game; any other status is only logged, and this
	        		// activity stays open.
	        		startGameActivity();
	        		break;
	        	// 初始化失败
	        	default: 
	        		Log.i("msg", "initUC FAIL");
	        		break; 
	        	}
        	}  
    	};
    	UCGameSdk.defaultSdk().setCallback(0, client);
    	
    	try {
    		Bundle payInitData = new Bundle();
  	
    		// The credentials are sent only as a pair; if either one is missing, neither is sent.
    		if(appId!=null && appKey!=null){
	    		payInitData.putString("app_id", appId);
	            payInitData.putString("app_key", appKey);
    		}

    		UCGameSdk.defaultSdk().init(this, payInitData);
		} catch (Exception e) {
			Log.e("msg", "init error, e == "+e);
		}
	}
	
	
	private void startGameActivity(){
		if(gameActivityClass!=null){
			Intent intent = new Intent(this,gameActivityClass);
			this.startActivity(intent);
			Log.i("msg", "startGameActivity");
		}
	}
	
}

/*
 * Connects the game to the Brasaria payment SDK through static state shared by all its methods.
 * The three-argument init must run first: it stores the activity and context, decides from the SIM
 * operator code whether the "more games" entry is shown, creates the purchase listener and starts
 * SDK initialization. The SDK callbacks then drive the rest: init success logs which SDK features
 * are enabled, and an exit request finishes the activity. The other methods act through the stored
 * activity, and updateSound pushes the SDK's music setting to both the native side and
 * DCAudioEngine.
 */
package com.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.velvovan.DCPortableGameClient.audio.DCAudioEngine;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.tools.android.logs.Logs;

public class JniPayHelper {
	private static Context context;
	private static Activity activity;

	private static Handler mHandler = null;
	private static String mPaycode;
	private static IAPListener mListener;
	private static boolean showMoreGames;

	/**
	 * Sets only the handler; activity, context and listener stay unset, so methods that use them
	 * need the three-argument init.
	 */
	public static void init(Handler h) {
		mHandler = h;
	}
	
	public static void init(final Activity activity1, Context context1, Handler h) {
		mHandler = h;
		activity = activity1;
		context = context1;
		showMoreGames = false;
		try{
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String SimOperator = phoneMgr.getSimOperator();
			// Only the 46003 operator shows the "more games" entry
			if (SimOperator.equals("46000") || 
	        	SimOperator.equals("46002") || 
	    		SimOperator.equals("46007")) 
	        {
				showMoreGames = false;
	        } 
	    	else if (SimOperator.equals("46001")) 
	    	{
	    		showMoreGames = false;
	    	} 
	    	else if (SimOperator.equals("46003")) 
	    	{
	    		showMoreGames = true;
	    	} 
	    	else 
	    	{
	    		showMoreGames = false;
	    	}

		} catch (Exception e) {
			// Reached on any exception, such as a null operator string making equals throw, so the
			// entry stays hidden.
			showMoreGames = false;
		}
		// Created before the SDK init so that order has a listener to pass to the pay call.
		mListener = new  IAPListener(context);
		Brasaria_Entry.getInstance(activity1).Brasaria_Init("2", "", "", new Brasaria_CallBackListener() {

			@Override
			public void Brasaria_LogoutSuccess() {

			}

			@Override
			public void Brasaria_LogoutFail(int code) {

			}

			@Override
			public void Brasaria_LoginSuccess(String tokenId, String data) {

			}

			@Override
			public void Brasaria_LoginFail(int code) {

			}

			@Override
			public void Brasaria_InitSuccess() {
				// initGame runs only after the SDK reports a successful init.
				initGame();
			}

			@Override
			public void Brasaria_InitFail(int code) {

			}

			@Override
			public void Brasaria_ExitGame() {
				// Finishes the activity stored by init, not the activity1 parameter.
				activity.finish();
			}

			@Override
			public void Brasaria_SwitchingAccount(boolean success, String tokenId,
					String userInfo) {

			}

		});

	}

	private static void initGame() {
		String enable = Brasaria_Entry.getInstance(activity)
				.Brasaria_GetEnableInterface();
		Logs.i("info", "enable == " + enable);
		try {
			// getString throws JSONException when a key is missing, which skips the remaining
			// checks; the "Enabled" comparison is case-sensitive.
			JSONObject jsonObj = new JSONObject(enable);
			if ("Enabled".equals(jsonObj.getString("UserCenter"))) {
				Logs.i("info", "cangocenter = true");
			}
			if ("Enabled".equals(jsonObj.getString("SwitchAccount"))) {
				Logs.i("info", "canswitchaccount = true");
			}
			if ("Enabled".equals(jsonObj.getString("Logout"))) {
				Logs.i("info", "canlogout = true");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isShowMoreGames() {
		return showMoreGames;
	}
	  
	private static String getOpId(){
		return Brasaria_Entry.getInstance(activity).getOpId();
	}
	
	private static void moreGames() {
		Brasaria_Entry.getInstance(activity).Brasaria_GoCenter();
	}

	private  static void exitGame() {
		Brasaria_Entry.getInstance(activity).Brasaria_ExitGame(true);
	}
	
	private static void updateSound(){
		// One SDK flag drives both music and effects: true sets every volume to 1.0 and sends
		// setSound(1), false sets every volume to 0.0 and sends setSound(0).
		boolean openmusic =  Brasaria_Entry.getInstance(activity).Brasaria_EnableMusic();
    	if(openmusic){
    		JniHandler.setSound(1);
    		
    		DCAudioEngine.bBGMEnable = true;
    		DCAudioEngine.mBGMLeftVolume = 1.0f;
    		DCAudioEngine.mBGMRightVolume = 1.0f;
    		
    		DCAudioEngine.bSoundEffectEnable = true;
    		DCAudioEngine.mLeftVolume = 1.0f;
    		DCAudioEngine.mRightVolume = 1.0f;
    	}else{
    		JniHandler.setSound(0);
 
    		DCAudioEngine.bBGMEnable = false;
    		DCAudioEngine.mBGMLeftVolume = 0.0f;
    		DCAudioEngine.mBGMRightVolume = 0.0f;
    		
    		DCAudioEngine.bSoundEffectEnable = false;
    		DCAudioEngine.mLeftVolume = 0.0f;
    		DCAudioEngine.mRightVolume = 0.0f;
    	}
    }
	
	/**
	 * Queries the SDK on each call and, unlike updateSound, leaves the audio engine and native
	 * state unchanged.
	 */
	public static boolean openmusic(){
		return Brasaria_Entry.getInstance(activity).Brasaria_EnableMusic();
	}
	
    private static void order(String caseName,String price,String name ,String des) {
    	// Records caseName on the listener before the pay call that reports back to it.
    	mListener.setCode(caseName);
        Brasaria_Entry.getInstance(activity).Brasaria_Pay_Console(caseName, price, "1", name, "1", des, "", mListener);
    }
}

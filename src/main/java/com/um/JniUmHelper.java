/*
 * Passes level progress and custom events to Umeng analytics; init stores the Context that umEvent
 * later passes along.
 */
package com.um;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public class JniUmHelper 
{
    private static Context context;
    
    public static void init(Context _context)
    {
        context = _context;
    }
    
	private static void startLevel(String name)
	{
		UMGameAgent.startLevel(name);
	}	
	
	private static void failLevel(String name)
	{
		UMGameAgent.failLevel(name);
	}	
	
	private static void finishLevel(String name)
	{
		UMGameAgent.finishLevel(name);
	}
	
	private static void umEvent(String eventId, String msg)
	{
	    // Concatenating with an empty string sends a null msg as the text null.
	    MobclickAgent.onEvent(context, eventId, "" + msg);
	}
}

/*
 * Turns a broadcast carrying notification fields as extras into a status-bar notification that
 * opens DCPortableGameClient when tapped. Optional fields are applied only when present, and the
 * notification id both keys the pending intent and identifies the posted notification. Any
 * SecurityException thrown while posting is caught and ignored.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Extras that are missing default to id 0, count 0, time 0 and false flags, so several
			// id-less broadcasts share id 0.
			int notification_id = intent.getIntExtra("notification_id", 0);
			String content_title = intent.getStringExtra("content_title");
			String content_text = intent.getStringExtra("content_text");
			String ticker_text = intent.getStringExtra("ticker_text");
			int event_count = intent.getIntExtra("event_count", 0);
			long when = intent.getLongExtra("when", 0);
			String userData = intent.getStringExtra("userData");
			boolean useVibrate = intent.getBooleanExtra("useVibrate", false);
			boolean useSound = intent.getBooleanExtra("useSound", false);
			boolean useLights = intent.getBooleanExtra("useLights", false);
			
			NotificationManager notification_mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context, DCPortableGameClient.class);
			// The icon is looked up by resource name at runtime; getIdentifier returns 0 when no
			// drawable has that name.
			int icon = context.getResources().getIdentifier("ic_action_notification", "drawable", context.getPackageName());
			
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentTitle(content_title);
            builder.setContentText(content_text);
            builder.setSmallIcon(icon);
            builder.setWhen(when);
            // A count of 0 leaves the number unset rather than showing 0.
            if (event_count != 0)
            	builder.setNumber(event_count);
            if (ticker_text != null && ticker_text.length() > 0)
            	builder.setTicker(ticker_text);
            if (userData != null && userData.length() > 0)
            	notification_intent.putExtra("NotifyUserData", userData);
            // Example: vibrate and sound on, lights off gives DEFAULT_VIBRATE | DEFAULT_SOUND;
            // with all three off, setDefaults is never called.
            int settings = 0;
            if (useVibrate) settings |= Notification.DEFAULT_VIBRATE;
            if (useSound) settings |= Notification.DEFAULT_SOUND;
            if (useLights) settings |= Notification.DEFAULT_LIGHTS;
            if (settings != 0)
            	builder.setDefaults(settings);
            
            // Keyed by notification_id, with its extras updated, so each tap carries its own userData.
            PendingIntent content_intent = PendingIntent.getActivity(context, notification_id, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(content_intent);
            
			// notify with an id that is already showing replaces that notification instead of
			// adding a second one.
			Notification notification = builder.getNotification();
			notification_mgr.notify(notification_id, notification);
		} catch (SecurityException e) {
			
		}
	}
}

package com.brasaria.DoraemonGadgetRush.egame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the downloader's alarm: starts the expansion downloader service again.
 */
public class ExpansionDownloaderAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ExpansionDownloaderService.class));
	}
}

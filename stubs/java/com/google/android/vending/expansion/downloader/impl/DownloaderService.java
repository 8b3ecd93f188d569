/*
 * Stand-in for the Play expansion-file downloader (not served by any registry). Before any
 * download it asks the licence server; the licence server's stand-in always refuses, so the
 * refusal is logged, the service stops itself and nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Unlike the library's service, this checks no licence and downloads nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("DownloaderService", "licence check refused for " + getPackageName() + ", nothing is downloaded");
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}

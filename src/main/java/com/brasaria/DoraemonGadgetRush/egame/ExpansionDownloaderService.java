/*
 * Supplies the expansion-file downloader library with the licensing public key, the salt and the
 * alarm receiver class it needs to run downloads for this app.
 */
package com.brasaria.DoraemonGadgetRush.egame;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private static final byte[] SALT = new byte[] {

	1, 2, 3, 4, 5, 6, 7, 8, 9, 10,

	11, 12, 13, 14, 15, 16, 17, 18, 19, 20

	};

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
	
	@Override
	public byte[] getSALT() {
		return SALT;
	}	

	/**
	 * Returned as a fully qualified class name string so the library can address the receiver by
	 * name.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		return ExpansionDownloaderAlarmReceiver.class.getName();
	}
}

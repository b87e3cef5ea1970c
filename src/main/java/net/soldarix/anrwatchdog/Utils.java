package net.soldarix.anrwatchdog;

import android.util.Log;

/**
 * Collection of common methods used by the ANR watchdog routines.
 */
final class Utils {
	private final static String LOG_TAG = "SoldaRix-ANRW";
	
	/**
	 * Messages are dropped. Only exceptionLog writes to the log.
	 */
	static void debugLog(String msg) {}
	
	static void exceptionLog(String msg, Throwable e) {
		Log.e(LOG_TAG, msg, e);
	}
}

package net.soldarix.anrwatchdog;

/**
 * Implemented by the library's caller.
 */
public interface ANRWatchdogCallbackInterface {
	/**
	 * Called on the watchdog thread, once for each blocked period.
	 */
	void onANR(ANRData data);
}

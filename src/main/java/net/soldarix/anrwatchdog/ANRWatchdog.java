package net.soldarix.anrwatchdog;

import android.os.Handler;
import android.os.Looper;

/**
 * A Thread object responsible for checking the
 * status of the Android main thread and trying to collect
 * debugging data if it appears to block or take too long to
 * respond to the watchdog thread.
 */
public class ANRWatchdog extends Thread {
	private final ANRWatchdogCallbackInterface _callbackInterface;
	private final int _dataPollingInterval;
	private final Handler _mainThreadHandler = new Handler(Looper.getMainLooper());
	private volatile boolean _keepMainThreadFrozen;
	private volatile boolean _mainThreadHasTicked;
	private volatile boolean _unfreezeAfterDataCollection;
	private final Runnable _ticker = new Runnable() {
		@Override
		public void run() {
			_mainThreadHasTicked = true;
		}
	};
	
	private final Runnable _freezeMainThread = new Runnable() {
		@Override
		public void run() {
			// Busy-loops on the main thread. The field is volatile, so the watchdog clearing it
			// ends the loop.
			while (_keepMainThreadFrozen) {}
		}
	};
	
	private final int _timeoutInterval;
	
	public ANRWatchdog(ANRWatchdogCallbackInterface callbackInterface, int timeoutInterval, int dataPollingInterval) {
		super("ANRWatchdog");
		_callbackInterface = callbackInterface;
		_timeoutInterval = timeoutInterval;
		_dataPollingInterval = dataPollingInterval;
		// Watching begins as soon as the object is built.
		start();
	}
	
	private boolean collectAnrData() {
		Utils.debugLog("Attempting to get data for ANR");
		
		final ANRData data = ANRData.create();
		if (data != null) {
			_callbackInterface.onANR(data);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Freezes the main thread until ANR data has been collected. Convenience method to aid in testing.
	 */
	public void freezeMainThread() {
		freezeMainThread(true);
	}
	
	/**
	 * Freezes the main thread. Convenience method to aid in testing.
	 * @param unfreezeAfterDataCollection Whether or not to unfreeze the main thread
	 *        after ANR data is collected.
	 */
	public void freezeMainThread(boolean unfreezeAfterDataCollection) {
		_keepMainThreadFrozen = true;
		_unfreezeAfterDataCollection = unfreezeAfterDataCollection;
		_mainThreadHandler.post(_freezeMainThread);
	}
	
	@Override
	public void run() {
		while (!isInterrupted()) {
			// Cleared before the ticker is posted. If the main thread has not run it after
			// _timeoutInterval ms, the main thread counts as blocked.
			_mainThreadHasTicked = false;
			_mainThreadHandler.post(_ticker);
			
			try {
				// Sleep clears the interrupted status, so it is set again to end the outer loop.
				Thread.sleep(_timeoutInterval);
			} catch (InterruptedException e) {
				Utils.exceptionLog("Thread was interrupted", e);
				interrupt();
			}
			
			if (!_mainThreadHasTicked) {
				boolean dataCollected = false;
				// Retries every _dataPollingInterval ms until ANRData.create returns non-null,
				// with no limit on attempts, or until the watchdog is interrupted.
				while (!dataCollected && !isInterrupted()) {
					try {
						Thread.sleep(_dataPollingInterval);
					} catch (InterruptedException e) {
						Utils.exceptionLog("Thread was interrupted", e);
						interrupt();
					}
					dataCollected = collectAnrData();
				}
				
				// Only freezes started with unfreeze set are released here. Others keep the main
				// thread spinning.
				if (_unfreezeAfterDataCollection) {
					_keepMainThreadFrozen = false;
				}
				
				// Spins until this round's ticker runs, so one blocked period is reported once.
				while (!_mainThreadHasTicked) {
					// Wait for the main thread to respond again.
				}
			}
		}
	}
}

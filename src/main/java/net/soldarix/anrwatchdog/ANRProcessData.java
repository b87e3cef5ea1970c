/*
 * Wraps one ActivityManager.ProcessErrorStateInfo snapshot and exposes its fields through getters
 * that read the wrapped object on each call, so later changes to that object show through. The
 * numeric condition is mapped to a readable name.
 */
package net.soldarix.anrwatchdog;

import android.app.ActivityManager;

/**
 * A class which holds ANR diagnostic information translated from
 * an Android ActivityManager.ProcessErrorStateInfo snapshot.
 */
public class ANRProcessData {
	private final ActivityManager.ProcessErrorStateInfo _info;
	
	public ANRProcessData(ActivityManager.ProcessErrorStateInfo info) {
		_info = info;
	}
	
	private String conditionIntToName(int condition) {
		switch(condition) {
			case ActivityManager.ProcessErrorStateInfo.CRASHED:
				return "CRASHED";
			case ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING:
				return "NOT_RESPONDING";
			case ActivityManager.ProcessErrorStateInfo.NO_ERROR:
				return "NO_ERROR";
		}
		
		// Codes other than the three listed constants fall out of the switch and come back as
		// decimal text, never null.
		return String.valueOf(condition);
	}
	
	public String getCondition() {
		return conditionIntToName(_info.condition);
	}
	
	public String getLongMessage() {
		return _info.longMsg;
	}
	
	public int getPid() {
		return _info.pid;
	}
	
	public String getShortMessage() {
		return _info.shortMsg;
	}
	
	public String getStackTrace() {
		return _info.stackTrace;
	}
	
	public String getTag() {
		return _info.tag;
	}
	
	public int getUid() {
		return _info.uid;
	}
}

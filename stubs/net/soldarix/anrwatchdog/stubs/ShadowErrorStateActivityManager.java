/*
 * Stand-in for the tests and the example: the system's list of processes in an error state, which
 * Robolectric leaves empty (null), since no system there marks a process as not responding.
 */
package net.soldarix.anrwatchdog.stubs;

import android.app.ActivityManager;

import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Keeps the rest of Robolectric's shadow. The entries belong to one ActivityManager, and each test
 * has an application of its own, so each test starts with none.
 */
@Implements(ActivityManager.class)
public class ShadowErrorStateActivityManager extends ShadowActivityManager {
	private volatile List<ActivityManager.ProcessErrorStateInfo> _processesInErrorState;
	
	public void setProcessesInErrorState(ActivityManager.ProcessErrorStateInfo... entries) {
		_processesInErrorState = Arrays.asList(entries);
	}
	
	@Implementation
	protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
		return _processesInErrorState;
	}
}

package net.soldarix.anrwatchdog;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The system's error entry for this process and the stack of every thread.
 */
public class ANRData {
	private final ANRProcessData _processData;
	private final List<ThreadData> _threadData = new ArrayList<>();
	
	private ANRData(ActivityManager.ProcessErrorStateInfo info) {
		_processData = new ANRProcessData(info);
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			_threadData.add(new ThreadData(e.getKey(), e.getValue()));
		}
	}
	
	/**
	 * @return The data, or null while the system lists no error entry for this process.
	 */
	public static ANRData create() {
		final Application application;
		try {
			// The public SDK hides ActivityThread.
			application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			Utils.exceptionLog("Could not get the current application", e);
			return null;
		}
		
		final ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.ProcessErrorStateInfo> processes = activityManager.getProcessesInErrorState();
		if (processes != null) {
			for (ActivityManager.ProcessErrorStateInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return new ANRData(info);
				}
			}
		}
		
		return null;
	}
	
	public ANRProcessData getProcessData() {
		return _processData;
	}
	
	public List<ThreadData> getThreadData() {
		return _threadData;
	}
}

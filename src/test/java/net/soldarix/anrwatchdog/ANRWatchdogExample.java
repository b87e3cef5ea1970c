/*
 * Runs a watchdog whose callback prints the process error entry and every thread's stack, lists
 * this process as not responding in the Robolectric ActivityManager shadow, then freezes the main
 * thread. The callback counts down a latch, and the last line turns that latch into a printed
 * outcome, waiting at most ten seconds.
 */
package net.soldarix.anrwatchdog;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.soldarix.anrwatchdog.stubs.ShadowErrorStateActivityManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * An example, not a test: it prints the report on a frozen main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ANRWatchdogExample {
	@Test
	public void run() throws InterruptedException {
		final CountDownLatch reported = new CountDownLatch(1);
		// The callback runs on the watchdog thread, so the latch, not a shared field, carries the
		// result back to the test thread.
		final ANRWatchdog watchdog = new ANRWatchdog(data -> {
			final ANRProcessData p = data.getProcessData();
			System.out.println(p.getCondition() + " pid " + p.getPid() + " uid " + p.getUid() + " " + p.getTag() + ": " + p.getShortMessage() + "\n" + p.getLongMessage());
			for (ThreadData thread : data.getThreadData()) {
				System.out.println("\"" + thread.getName() + "\" " + thread.getState() + "\n" + thread.getStackTrace());
			}
			reported.countDown();
		}, 1000, 250);
		
		// The system's part, through the stand-in.
		final ActivityManager.ProcessErrorStateInfo entry = new ActivityManager.ProcessErrorStateInfo();
		entry.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
		// ANRData.create skips every entry whose pid differs from Process.myPid(), so the entry
		// must carry this process's pid to be reported.
		entry.pid = Process.myPid();
		entry.uid = Process.myUid();
		entry.tag = "example/.MainActivity";
		entry.shortMsg = "Input dispatching timed out";
		entry.longMsg = "ANR in example";
		((ShadowErrorStateActivityManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))).setProcessesInErrorState(entry);
		
		// The app's part.
		watchdog.freezeMainThread();
		// idle() runs the freeze queued on the main looper, so the await below starts only after
		// the main thread is released.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(reported.await(10, TimeUnit.SECONDS) ? "The main thread runs again." : "No report.");
	}
}

/*
 * Drives ANRWatchdog against error entries set on the Robolectric ActivityManager shadow, idling
 * the main looper by hand so that posted freezes actually run. watch() sets the entries before the
 * watchdog starts and gives it a callback that records each report and then blocks on a semaphore.
 * A test releases one permit, so the first report returns, and a second one would still be
 * recorded, which lets the count assertions catch repeats.
 */
package net.soldarix.anrwatchdog;

import static android.app.ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.soldarix.anrwatchdog.stubs.ShadowErrorStateActivityManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ANRWatchdogTest {
	private static final int TIMEOUT = 300;
	
	private final List<ANRData> _reports = new CopyOnWriteArrayList<>();
	/** Each report takes one, so a watchdog left from an earlier test waits instead of spinning. */
	private final Semaphore _permits = new Semaphore(0);
	private final ShadowErrorStateActivityManager _system = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
	
	private ANRWatchdog watch(ProcessErrorStateInfo... entries) {
		_system.setProcessesInErrorState(entries);
		return new ANRWatchdog(data -> {
			_reports.add(data);
			_permits.acquireUninterruptibly();
		}, TIMEOUT, 50);
	}
	
	private static ProcessErrorStateInfo entry(int pid, int condition) {
		final ProcessErrorStateInfo info = new ProcessErrorStateInfo();
		info.pid = pid;
		info.condition = condition;
		info.shortMsg = "Input dispatching timed out";
		return info;
	}
	
	private static void idleMainLooper(long millis) throws InterruptedException {
		// Idles once per pass with 10 ms sleeps until the wall-clock end; one idle that runs a
		// blocking task can outlast millis, and the loop ends right after it.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	@Test
	public void frozenMainThreadIsReportedOnceAndRunsAgain() throws Exception {
		final ANRWatchdog watchdog = watch(entry(Process.myPid(), NOT_RESPONDING));
		_permits.release();
		watchdog.freezeMainThread();
		idleMainLooper(TIMEOUT * 3);
		
		assertEquals(1, _reports.size());
		assertEquals(Process.myPid(), _reports.get(0).getProcessData().getPid());
		assertEquals("Input dispatching timed out", _reports.get(0).getProcessData().getShortMessage());
		final long mainId = Looper.getMainLooper().getThread().getId();
		// The main thread's stack must show a frame of an inner class of ANRWatchdog, which shows
		// the stacks were captured during the freeze.
		final String main = _reports.get(0).getThreadData().stream().filter(t -> t.getId() == mainId).findFirst().get().getStackTrace();
		assertTrue(main, main.contains(ANRWatchdog.class.getName() + "$"));
	}
	
	@Test
	public void mainThreadIsReportedOnlyWhileBlockedAndOncePerBlock() throws Exception {
		watch(entry(Process.myPid(), NOT_RESPONDING));
		_permits.release();
		// Nothing blocks the main thread here, so even a listed not-responding entry gives no
		// report.
		idleMainLooper(TIMEOUT * 4);
		assertEquals(0, _reports.size());
		
		// Parks the main thread for 1800 ms, six timeouts of 300 ms, yet one report is expected,
		// so a long block counts once.
		new Handler(Looper.getMainLooper()).post(() -> LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(TIMEOUT * 6)));
		idleMainLooper(TIMEOUT * 3);
		assertEquals(1, _reports.size());
	}
	
	@Test
	public void interruptStopsTheWatchdog() throws Exception {
		final ANRWatchdog watchdog = watch();
		// Waits 150 ms, half the timeout, before the interrupt; 600 ms later the thread must have
		// ended.
		Thread.sleep(TIMEOUT / 2);
		watchdog.interrupt();
		idleMainLooper(TIMEOUT * 2);
		assertFalse(watchdog.isAlive());
	}
	
	@Test
	public void onlyThisProcessEntryIsReportedWithUnknownConditionAsNumber() throws Exception {
		final ProcessErrorStateInfo other = entry(Process.myPid() + 1, NOT_RESPONDING);
		final ANRWatchdog watchdog = watch(other);
		final int[] reportsForOtherPid = {-1};
		// The frozen main thread waits for a report, so another thread lists this process later.
		CompletableFuture.runAsync(() -> {
			// Records the report count after 1200 ms in which only another pid was listed, which
			// must be zero, then adds this process with condition 42.
			reportsForOtherPid[0] = _reports.size();
			_system.setProcessesInErrorState(other, entry(Process.myPid(), 42));
		}, CompletableFuture.delayedExecutor(TIMEOUT * 4, TimeUnit.MILLISECONDS));
		_permits.release();
		watchdog.freezeMainThread();
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals(0, reportsForOtherPid[0]);
		// A condition outside the known constants comes back as its number in text.
		assertEquals("42", _reports.get(0).getProcessData().getCondition());
	}
}

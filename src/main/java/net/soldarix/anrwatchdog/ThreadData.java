/*
 * Pairs a Thread with a separately captured stack trace array; name, id, state and flags are read
 * live from the thread on each call, while the trace text comes from the stored array.
 */
package net.soldarix.anrwatchdog;

/**
 * A class that contains a Thread reference and
 * all of its current StackTraceElements in string form.
 */
public class ThreadData {
	private final Thread _thread;
	private final StackTraceElement[] _stackTraceElements;
	
	public ThreadData(Thread thread, StackTraceElement[] elements) {
		_thread = thread;
		_stackTraceElements = elements;
	}
	
	public long getId() {
		return _thread.getId();
	}
	
	public boolean getIsAlive() {
		return _thread.isAlive();
	}
	
	public boolean getIsInterrupted() {
		return _thread.isInterrupted();
	}
	
	public String getName() {
		return _thread.getName();
	}
	
	public String getStackTrace() {
		final StringBuilder sb = new StringBuilder();
		// Each frame ends with a newline, so an empty array gives an empty string.
		for (StackTraceElement e : _stackTraceElements) {
			sb.append(e.toString()+"\n");
		}
		
		return sb.toString();
	}
	
	public String getState() {
		return _thread.getState().toString();
	}
}

/*
 * Runs a subclass's doOnMatlabThread on the MATLAB thread and lets another thread wait for the
 * outcome through the supplied semaphore. go acquires a permit before starting, runOnMatlabThread
 * stores the result or exception and releases the permit when done, and get acquires and releases
 * it again. With a one-permit semaphore, get therefore blocks until the run finishes, then
 * rethrows the stored exception or returns the result.
 */
package com.mathworks.appmanagement;

import com.mathworks.jmi.MatlabWorker;

import java.util.concurrent.Semaphore;

abstract class AbstractAppManagementMatlabWorker<V> extends MatlabWorker<V> implements AppManagementMatlabWorker<V> {

	private final Semaphore semaphore;
	private Exception exception;
	private V result;
	
	AbstractAppManagementMatlabWorker(Semaphore semaphore) {
		this.semaphore = semaphore;
	}
	
	@Override
	public final V runOnMatlabThread() throws Exception {
		try {
			result = doOnMatlabThread();
			
			return result;
		} catch (Exception e) {
			exception = e;
			throw e;
		} finally {
			semaphore.release();
		}
	}

	protected abstract V doOnMatlabThread() throws Exception;

	protected final void handleException(Exception exception, boolean cancelled) {}

	public final void runOnAWTEventDispatchThread(V result) {}

	@Override
	public final void go() {
		try {
			semaphore.acquire();
			// Cleared before each start, so a get after a successful rerun does not rethrow an
			// earlier failure.
			exception = null;
			super.start();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final V get() throws Exception {
		semaphore.acquire();
		
		try {
			if (exception != null) {
				throw exception;
			} else {
				return result;
			}
		} finally {
			semaphore.release();
		}
	}

}

package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Collects responses from a set of labs/sources.
 */
public class LabsResponseVector<T> {

	/**
	 * Every entry here is also in fLabsExpecting. Each source is counted once.
	 */
	private final Set<T> fLabsGot;
	
	private final Set<T>      fLabsExpecting;
	private CountDownLatch fLatch;
	
	/**
	 * @param expectingLabIndices Labs (indices) from whom this Labs response collector is expecting responses.
	 * Must have size >0.
	 */
	public LabsResponseVector(List<T> expectingLabIndices) {        
		// Assertions run only with -ea. Without them, an empty list creates a latch of 0, and
		// waiting returns at once.
		assert ! expectingLabIndices.isEmpty() : "Number of labs/sources must be > 0." ;
		fLabsGot         = new HashSet<T>();
		// Copied, so later changes to the caller's list do not change the expected set.
		fLabsExpecting = new HashSet<T>(expectingLabIndices); //defensive copy
		fLatch = new CountDownLatch(expectingLabIndices.size());
	}

	/**
	 * Adds the source to the list of sources that have sent responses.
	 * Calling this twice with the same source gives undefined results.
	 * @param source The lab/source
	 */
	public synchronized void receivedResponse(T source) {
		// Both checks are assertions only. With them disabled, a repeated source still counts the
		// latch down again.
		assert fLabsExpecting.contains(source) : "Invalid source index " + source;
		assert !fLabsGot.contains(source) : "Received multiple responses from source index " + source;
		
		fLabsGot.add(source);
		fLatch.countDown();
	}
	
	/**
	 * @return true if all responses have been received, false otherwise.
	 */
	public synchronized boolean hasAllResponses() {
		boolean gotAll = fLabsGot.containsAll(fLabsExpecting);
		// Once every expected source has answered, the latch must already be at zero.
		assert ! gotAll || (fLatch.getCount() == 0);
		return gotAll;
	}
	
	/**
	 * Clears the fLabsGot vector and sets all entries to 0.
	 */
	public synchronized void clearAll() {
		fLabsGot.clear();
		// A fresh latch is needed because a CountDownLatch cannot be reset. A thread already
		// waiting keeps the old one.
		fLatch = new CountDownLatch(fLabsExpecting.size());
	}
	
	/**
	 * Utility method to let the thread wait on this object until all responses have been received
	 * or the specified time interval has passed, or some other exception interrupts.
	 * 
	 * In any case, you should call {@link #hasAllResponses()} to verify conditions afterwards.
	 * 
	 * @param maxWaitTimeMS
	 */
	public void waitTillHasAllResponses(long maxWaitTimeMS) {
		// Not synchronized, because holding the lock while waiting would stop receivedResponse
		// from counting down. An interrupt or a timeout simply ends the wait.
		assert maxWaitTimeMS > 0 : "Wait time must be positive.";
		try {
			fLatch.await(maxWaitTimeMS, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
		}
	}

	public synchronized void communicationLost(final T source) {
		// Removing the source from both sets keeps hasAllResponses from waiting on a lab that is
		// gone.
		boolean wasExpected = fLabsExpecting.remove(source); //if remove is called with non-existent source, nothing happens
		boolean hadResponded = fLabsGot.remove(source);
		// Releases one waiter's slot for a lost source that was still pending, so the wait does
		// not run until the timeout.
		if (wasExpected && !hadResponded) {
			fLatch.countDown();
		}
	}

    public synchronized void communicationEstablished(final T source) {
        // The latch is not raised here, so a waiter can be released before this source answers.
        // hasAllResponses still requires its response.
        fLabsExpecting.add(source); //this will add to set again if already there
        //no responses from source yet, so do not remove
    }

}

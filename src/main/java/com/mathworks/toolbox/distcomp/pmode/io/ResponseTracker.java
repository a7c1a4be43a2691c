/*
 * Lets a thread wait until every expected responder has been heard from. Responses can arrive
 * before or after the expected set is given, because both are recorded in sets and each update
 * re-checks completion under the object lock. The latch opens once the expected list is known and
 * all its members have responded.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Tracks a set of responses continuously until responses from all instances have been received.
 */
public final class ResponseTracker<V> implements Awaitable {
    private final Set<V> fGotResponse;
	/**
	 * Completion is never reported before the expected set is supplied, even if the recorded
	 * responses already cover it.
	 */
	private boolean fGotExpectedResponseList = false;
	private final Set<V> fNeedResponse;
    private final CountDownLatch fCountDownLatch = new CountDownLatch(1);

    /**
     * Constructs a new {@code ResponseTracker}.
     */
    public ResponseTracker() {
        fGotResponse = new HashSet<V>();
        fNeedResponse = new HashSet<V>();
    }

	@Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Returns true once the latch has opened, or false if the timeout passes first.
        return fCountDownLatch.await(timeout, unit);
    }

	/**
	 * Set the complete list of responders.
	 */
	public synchronized boolean setExpectedResponders(Collection<? extends V> responders) {
		assert !fGotExpectedResponseList: "setExpectedResponders called multiple times";
		Log.LOGGER.fine("ResponseTracker.setExpectedResponders(" + responders + ")");

		// Add expected responders to the list
		fNeedResponse.addAll(responders);

		// We can now tip over waiting for responses.
		fGotExpectedResponseList = true;

		// An empty expected set opens the latch at once, and responses that arrived earlier can
		// complete it here.
		return fireLatchIfComplete();
		}

    /**
     * Indicates to this tracker that it has received a message.
     * @param responder The source for the message.
     */
    public synchronized boolean addResponder(V responder) {
		Log.LOGGER.fine("ResponseTracker.addResponder("+ responder + ")");
        // Duplicates collapse in the set. Responders outside the expected set are kept but play no
        // part in completion, because only containsAll of the expected set is checked.
        fGotResponse.add(responder);
		return fireLatchIfComplete();
		}

	/**
	 * Fire the latch if and only if we have (1) determined all the responders and (2) got a response from whom we expect.
	 */
	private synchronized boolean fireLatchIfComplete() {
		if (fGotExpectedResponseList && fGotResponse.containsAll(fNeedResponse)) {
            Log.LOGGER.info("ResponseTracker got all responses, about to fire.");
            // Later calls that find the set complete count down again, which leaves the latch
            // open, so they keep returning true.
            fCountDownLatch.countDown();
            return true;
		} else if (Log.LOGGER.isLoggable(Level.FINE)) {
			if (fGotExpectedResponseList) {
				Set<V> waitingFor = new HashSet<V>(fNeedResponse);
				waitingFor.removeAll(fGotResponse);
				Log.LOGGER.fine("ResponseTracker not ready to fire. Waiting for: " + waitingFor);
	    	} else {
				Log.LOGGER.fine("ResponseTracker not ready to fire - no expected responders.");
			}
		}
		return false;
	}
}

/*
 * Drives EasyFuture through a small subclass that exposes the protected set and counts calls to
 * performCancellation. Whichever of set or cancel runs first decides the outcome. The later call
 * returns false and changes nothing. A cancelled future's get throws CancellationException whose
 * cause is the exception performCancellation returned.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.Test;

public class EasyFutureTest {

    /**
     * Within this file the name hides java.util.concurrent.Future; fCause is one fixed object per
     * instance so its identity can be checked with assertSame.
     */
    private static final class Future extends EasyFuture<String> {
        final Exception fCause = new IllegalStateException("lost the worker");
        int fCancellations;

        boolean complete(final String value) {
            return set(value);
        }

        @Override
        protected Exception performCancellation(final boolean mayInterruptIfRunning) {
            fCancellations++;
            // The returned exception is expected to reappear as the cause of the
            // CancellationException thrown by get.
            return fCause;
        }
    }

    @Test
    public void theFirstOfSetAndCancelDecides() throws Exception {
        final Future done = new Future();
        try {
            // A 10 ms timed get on a pending future must throw TimeoutException rather than return
            // null.
            done.get(10, TimeUnit.MILLISECONDS);
            fail("Nothing has been set yet");
        } catch (final TimeoutException expected) {
            // Still pending.
        }
        assertTrue(done.complete("result"));
        assertFalse(done.complete("later"));
        // Cancelling after completion returns false and must not reach performCancellation, as the
        // zero count below confirms.
        assertFalse(done.cancel(true));
        assertEquals("result", done.get());
        assertEquals(0, done.fCancellations);

        final Future cancelled = new Future();
        assertTrue(cancelled.cancel(true));
        assertFalse(cancelled.complete("too late"));
        assertTrue(cancelled.isCancelled() && cancelled.isDone());
        try {
            cancelled.get();
            fail("A cancelled future has no result");
        } catch (final CancellationException e) {
            assertSame(cancelled.fCause, e.getCause());
        }
        // Exactly one call: cancel ran performCancellation once, and the later complete did not
        // trigger it again.
        assertEquals(1, cancelled.fCancellations);
    }
}

/*
 * Tests TokenManager, a counting pool whose acquire hands out SemaphoreToken objects, each holding
 * tokens that close gives back. acquire(min, max) takes as many free tokens as it can, up to max,
 * and waits until at least min are free. Waiting requests are served in arrival order.
 * setTotalNumberOfTokens can shrink the pool under a waiter, which then fails.
 */
package com.mathworks.toolbox.distcomp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.Test;

public class TokenManagerTest {

    @Test
    public void givesAsManyTokensAsAreFreeUpToTheMaximumAndTakesThemBackOnce() throws Exception {
        final TokenManager manager = new TokenManager(4);
        // With 4 free, a request for 1 to 3 takes 3. The next request finds 1 free and takes just
        // that, which meets its minimum of 1.
        final TokenManager.SemaphoreToken first = manager.acquire(1, 3);
        assertEquals(3, first.getNumberAcquired());
        final TokenManager.SemaphoreToken second = manager.acquire(1, 3);
        assertEquals(1, second.getNumberAcquired());
        assertEquals(0, manager.getNumberOfAvailableTokens());
        first.close();
        // The second close adds nothing: the count goes from 0 to 3, not 6, so a token returns its
        // tokens only once.
        first.close();
        assertEquals(3, manager.getNumberOfAvailableTokens());
        second.close();
        assertEquals(4, manager.getNumberOfAvailableTokens());
    }

    @Test
    public void waitersAreServedInArrivalOrderOnceTheirMinimumIsFree() throws Exception {
        final TokenManager manager = new TokenManager(4);
        final TokenManager.SemaphoreToken held = manager.acquire(3);
        final ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            final Future<TokenManager.SemaphoreToken> big = executor.submit(() -> manager.acquire(3, 4));
            // The sleep lets big start waiting before small is submitted, so the arrival order is
            // fixed.
            Thread.sleep(200);
            // One token is free, but the waiter in front needs three, so this one waits too.
            final Future<TokenManager.SemaphoreToken> small = executor.submit(() -> manager.acquire(1));
            try {
                small.get(300, TimeUnit.MILLISECONDS);
                assertTrue("A later request must not overtake a waiting one", false);
            } catch (final TimeoutException expected) {
                // Still waiting behind the first waiter.
            }
            held.close();
            assertEquals(4, big.get(5, TimeUnit.SECONDS).getNumberAcquired());
            // small needs only 1, but all 4 went to big, so small stays blocked until big's token
            // closes.
            assertFalse(small.isDone());
            big.get().close();
            assertEquals(1, small.get(5, TimeUnit.SECONDS).getNumberAcquired());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void shrinkingTheTotalFailsAWaiterWhoseMinimumNoLongerFits() throws Exception {
        final TokenManager manager = new TokenManager(4);
        final TokenManager.SemaphoreToken held = manager.acquire(2);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<TokenManager.SemaphoreToken> waiter = executor.submit(() -> manager.acquire(4));
            Thread.sleep(200);
            // The waiter wants 4, more than the new total of 3 can ever give, so it fails with
            // IllegalStateException instead of blocking.
            manager.setTotalNumberOfTokens(3);
            try {
                waiter.get(5, TimeUnit.SECONDS);
                assertTrue("The waiter should fail", false);
            } catch (final java.util.concurrent.ExecutionException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
            held.close();
            // Once the 2 held tokens return, 3 are free, the new total, with nothing kept by the
            // failed waiter.
            assertEquals(3, manager.getNumberOfAvailableTokens());
        } finally {
            executor.shutdownNow();
        }
    }
}

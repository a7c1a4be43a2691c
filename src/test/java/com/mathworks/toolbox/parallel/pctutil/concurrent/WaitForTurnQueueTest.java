/*
 * Checks that WaitForTurnQueue grants turns in the order keys were reserved with reserveTurn,
 * whatever order the threads ask in. Each test reserves its keys first. Worker threads then call
 * getTurn and close the returned TurnCloser, which lets the next reserved key go. An abandoned key
 * must be skipped and its waiter must fail, and a key that was never reserved must fail at once.
 */
package com.mathworks.toolbox.parallel.pctutil.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class WaitForTurnQueueTest {

    @Test
    public void turnsAreTakenInTheOrderTheyWereReserved() throws Exception {
        final WaitForTurnQueue<String> queue = new WaitForTurnQueue<>();
        // Pool threads append to this list while the main thread reads it after the futures
        // finish, so the list must tolerate concurrent writes.
        final List<String> order = new CopyOnWriteArrayList<>();
        final List<String> items = java.util.Arrays.asList("a", "b", "c");
        for (final String item : items) {
            queue.reserveTurn(item);
        }
        final ExecutorService executor = Executors.newFixedThreadPool(3);
        try {
            // Started in reverse, the threads still get their turns in reservation order.
            final List<String> reversed = new java.util.ArrayList<>(items);
            Collections.reverse(reversed);
            final List<Future<Object>> futures = new java.util.ArrayList<>();
            for (final String item : reversed) {
                // Submitted as c, b, a, so c and b reach getTurn before their turn and must block
                // until a closes.
                futures.add(executor.submit(() -> {
                    // try-with-resources closes the turn even if add throws; a turn left open
                    // would keep every later key blocked until the five-second get below times
                    // out.
                    try (WaitForTurnQueue<String>.TurnCloser turn = queue.getTurn(item)) {
                        order.add(item);
                    }
                    return null;
                }));
                // The 50 ms gap makes the threads arrive in reverse order; without it they could
                // happen to arrive in reservation order and the assertion would prove nothing.
                Thread.sleep(50);
            }
            for (final Future<Object> f : futures) {
                // The bounded wait turns a stuck queue into a TimeoutException and a failed test
                // rather than a hung build.
                f.get(5, TimeUnit.SECONDS);
            }
        } finally {
            // shutdownNow interrupts any worker still blocked in getTurn after a failure.
            executor.shutdownNow();
        }
        assertEquals(items, order);
    }

    @Test
    public void anAbandonedTurnIsSkippedAndItsWaiterIsTold() throws Exception {
        final WaitForTurnQueue<String> queue = new WaitForTurnQueue<>();
        queue.reserveTurn("first");
        queue.reserveTurn("second");
        queue.reserveTurn("third");
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // "first" is never taken before the abandonment, so after the 100 ms sleep "second" is
            // surely still blocked when turnAbandoned runs.
            final Future<Object> second = executor.submit(() -> queue.getTurn("second"));
            Thread.sleep(100);
            queue.turnAbandoned("second");
            try {
                // An exception thrown by getTurn on the worker reaches here wrapped in
                // ExecutionException, so the test checks its cause.
                second.get(5, TimeUnit.SECONDS);
                assertTrue("The abandoned waiter should be told", false);
            } catch (final java.util.concurrent.ExecutionException e) {
                assertTrue(e.getCause() instanceof WaitForTurnQueue.TurnAbandonedException);
            }
        } finally {
            executor.shutdownNow();
        }
        // Taking first and then third without blocking shows that the abandoned key no longer
        // holds up the keys reserved after it.
        queue.getTurn("first").close();
        queue.getTurn("third").close();
    }

    /**
     * The expected attribute makes the test pass only if getTurn throws TurnAbandonedException for
     * a key the queue never saw.
     */
    @Test(expected = WaitForTurnQueue.TurnAbandonedException.class)
    public void aTurnThatWasNeverReservedCannotBeTaken() throws Exception {
        new WaitForTurnQueue<String>().getTurn("stranger");
    }
}

/*
 * Keeps a FIFO list of items guarded by the queue's own monitor; an item's turn comes when it is
 * first in the list. getTurn waits on the monitor. Every removal, whether by closing a TurnCloser,
 * by turnAbandoned or by an interrupt, calls notifyAll so each waiter rechecks its place. Items
 * are matched by identity, not equals, so two equal but distinct objects hold separate turns.
 */
package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.LinkedList;

/**
 * Lets items take turns in the order in which their turns were reserved. An item reserves its
 * turn with {@link #reserveTurn}, later waits for it with {@link #getTurn}, and hands the turn on
 * to the next item by closing the returned {@link TurnCloser}. A reserved turn that will not be
 * taken is given up with {@link #turnAbandoned}.
 *
 * @param <T> the type of the items
 */
public final class WaitForTurnQueue<T> {

    /**
     * Touched only while holding this queue's monitor, including from TurnCloser.close.
     */
    private final LinkedList<T> fQueue = new LinkedList<T>();

    /**
     * Thrown when an item's turn was abandoned, was never reserved, or when the thread is
     * interrupted while it waits for its turn (the turn is then abandoned too).
     */
    public static final class TurnAbandonedException extends Exception {
        private static final long serialVersionUID = 1L;

        TurnAbandonedException(final String message) {
            super(message);
        }
    }

    /**
     * Holds a turn; closing it ends the turn and lets the next item in.
     */
    public final class TurnCloser implements AutoCloseable {
        private final T fItem;
        /**
         * Guarded by the outer queue's monitor. It makes close idempotent, so a second close
         * cannot remove a later reservation of the same item.
         */
        private boolean fClosed = false;

        private TurnCloser(final T item) {
            fItem = item;
        }

        @Override
        public void close() {
            synchronized (WaitForTurnQueue.this) {
                if (!fClosed) {
                    fClosed = true;
                    removeAndSignal(fItem);
                }
            }
        }
    }

    /**
     * Reserves a turn for the item at the end of the queue.
     */
    public synchronized void reserveTurn(final T item) {
        fQueue.add(item);
    }

    /**
     * Waits until the item is first in the queue and returns its turn.
     *
     * @throws TurnAbandonedException if the item has no reserved turn, its turn is abandoned while
     * waiting, or the thread is interrupted while waiting
     */
    public synchronized TurnCloser getTurn(final T item) throws TurnAbandonedException {
        while (true) {
            // Checked again on every wakeup, so an item removed by turnAbandoned makes its waiter
            // throw instead of waiting forever.
            if (!containsItem(item)) {
                throw new TurnAbandonedException("No turn reserved for " + item);
            }
            // The queue cannot be empty here, because the item was just found in it.
            if (fQueue.getFirst() == item) {
                return new TurnCloser(item);
            }
            try {
                // Waits for the notifyAll of the next removal, after which both checks repeat.
                wait();
            } catch (final InterruptedException e) {
                // Removes the item's reservation so the items behind it are not blocked by a turn
                // that no one will take.
                removeAndSignal(item);
                Thread.currentThread().interrupt();
                throw new TurnAbandonedException("Interrupted while waiting for the turn of " + item);
            }
        }
    }

    /**
     * Gives up the turn of the item; a thread waiting for it gets a {@link TurnAbandonedException}.
     */
    public synchronized void turnAbandoned(final T item) {
        removeAndSignal(item);
    }

    private boolean containsItem(final T item) {
        for (final T queued : fQueue) {
            if (queued == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first occurrence, so an item reserved twice keeps its second turn. Waiters
     * are notified even when nothing was removed.
     */
    private void removeAndSignal(final T item) {
        for (java.util.Iterator<T> it = fQueue.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                break;
            }
        }
        notifyAll();
    }
}

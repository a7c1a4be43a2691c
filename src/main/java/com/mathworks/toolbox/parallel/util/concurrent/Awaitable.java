package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * Something that can be waited for.
 */
public interface Awaitable {
    /**
     * Waits until this is done or the time has passed.
     *
     * @return true if it is done
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;
}

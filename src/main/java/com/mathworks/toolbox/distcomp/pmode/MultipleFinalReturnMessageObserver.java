package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;
import com.mathworks.toolbox.parallel.pctutil.concurrent.ObjectCountDownLatch;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An observer that waits for a {@link FinalReturnMessage} of the expected type from each of a
 * specified set of workers before firing the {@link #onAllComplete()} callback.
 */
abstract class MultipleFinalReturnMessageObserver<T extends FinalReturnMessage> implements RoleMessageObserver {

    /**
     * Completes once every listed instance has counted down.
     */
    private final ObjectCountDownLatch<ProcessInstance> fLatch;
    private final Map<ProcessInstance, T> fMessageMap;
    private final Class<T> fExpectedMessageClass;
    private final RunCallableOnce fRunOnAllCompleteOnce;

    /**
     * Create a new MultipleFinalReturnMessageObserver based on the specified instances
     * list
     */
    MultipleFinalReturnMessageObserver(final Class<T> expectedMessageClass,
                                       final List<ProcessInstance> instances) {
        // The argument order is swapped only to reach the protected constructor.
        this(instances, expectedMessageClass);
    }

    protected MultipleFinalReturnMessageObserver(final List<ProcessInstance> instances,
                                                 final Class<T> expectedMessageClass) {
        fLatch = new ObjectCountDownLatch<ProcessInstance>(instances);
        fMessageMap = Collections.synchronizedMap(new HashMap<ProcessInstance, T>());
        fExpectedMessageClass = expectedMessageClass;

        // Wrapped in RunCallableOnce so that onAllComplete fires once, even if completed is called
        // again after the latch is complete.
        fRunOnAllCompleteOnce = new RunCallableOnce(new Runnable() {
            // Once all the workers have reported, we call onAllComplete in the same thread
            // that provided the final complete message.
            public void run() {
                onAllComplete();
            }
        });
    }

    /**
     * Callback to be run exactly once, just after all outstanding workers provide a return
     * message.
     */
    protected void onAllComplete() {
    }

    /** {@inheritDoc} */
    public synchronized void completed(final ReturnMessage message, final ProcessInstance source) {
        // Messages of any other type are ignored and do not count down.
        if (fExpectedMessageClass.isInstance(message)) {
            // Counting down, storing and checking run inside one synchronized call, so two
            // messages cannot interleave these steps.
            fLatch.countDown(source);
            fMessageMap.put(source, fExpectedMessageClass.cast(message));

            callOnAllCompletedIfAllReceived();
        }
    }

    private void callOnAllCompletedIfAllReceived() {
        if (fLatch.complete()) {
            // onAllComplete runs in the thread of the completed call that made the
            // latch complete, and only once.
            fRunOnAllCompleteOnce.run();
        }
    }

    /**
     * Blocks until all messages have been received or until the timeout elapses.
     */
    public boolean await(final long timeout, final TimeUnit unit) {
        return fLatch.await(timeout, unit);
    }

    /**
     * Try to tell if all return messages have been received. If we return true, then all
     * return messages were received by this point. If we return false, no promises - they
     * could have been received after this call but before its end.
     */
    public boolean allMessagesReceived() {
        return fLatch.complete();
    }

    /** Returns the return messages received so far. */
    public synchronized Collection<T> getReturnMessages() {
        // Returns the live view of the synchronized map, not a copy. Iterating it requires holding
        // the map's lock.
        return fMessageMap.values();
    }

    /** Returns the sources and the {@link FinalReturnMessage}s received so far. */
    protected synchronized Collection<Map.Entry<ProcessInstance, T>> getSourcesAndReturnMessages() {
        // A live view as well; iteration must synchronize on the map.
        return fMessageMap.entrySet();
    }
}

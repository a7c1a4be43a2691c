/*
 * Runs one SPMD block across pool workers and tracks each worker's replies until the block, its
 * cleanup and a later key flush have finished. create takes the shared resource holder token and
 * reports the whole pool as acquired. acquireLabs numbers the instances and builds three
 * MessageTrackers, so it must run before any method that uses them. initiateRemoteSpmdBlock sends
 * the block, and each worker's replies come back through handleBlockReturn, which counts down the
 * trackers that awaitBlock and awaitCleanup wait on. Interrupts go out on a daemon thread that
 * first waits for the block send to finish. Workers and the holder are released when cleanup or
 * key flush completes, or directly by dispose if no block was sent.
 */
package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.AbstractRoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

public final class SpmdControllerImpl implements SpmdController {
    /**
     * Process-wide counter that gives each controller its own tag, which is used only in log
     * messages and toString.
     */
    private static final AtomicInteger TAG_GEN = new AtomicInteger(0);
    /**
     * Wait in milliseconds for the resource holder token, used by both create and initiateKeyFlush
     * and reported in CannotAcquireLabsException.
     */
    private static final long ALLOCATION_TIMEOUT_MILLIS = 60000L;
    
    private final int fTag;
    private final ResourceManager fResourceManager;
    private final RoleOutputGroup fOutGroup;
    private final SessionService fSessionService;
    private final RemoteCompositeAssistant fRemoteCompositeAssistant;
    /**
     * Sorted map from each instance to its lab number, which is its position in the array given to
     * acquireLabs. Its key set decides which instances receive blocks, flushes and interrupts.
     */
    private final Map<ProcessInstance, Integer> fLabs;
    private int fNumlabs;
    /**
     * Count last reported to the worker notifier as acquired. notifyReleaseWorkers reports this
     * count as released and resets it to 0, so a repeated release reports 0.
     */
    private int fNumLabsNotified;
    private DrainableOutput fDrainableOutput;
    /**
     * Sequence number of the sent block, or -1 until the block is sent. Every SpmdInterrupt
     * carries it.
     */
    private long fBlockSequences;
    
    /**
     * The three trackers and the fields below are created in acquireLabs and are null before it
     * runs.
     */
    private MessageTracker fBlockExecutionTracker;
    private MessageTracker fCleanupTracker;
    private MessageTracker fKeyFlushTracker;
    
    private AtomicBoolean fInterruptsSent;
    private AtomicBoolean fInterruptsWaited;
    /**
     * Starts with no permits and gets one permit once initiateRemoteSpmdBlock finishes, even on
     * failure. The interrupt sender thread takes that permit.
     */
    private Semaphore fBlockSendCompleted;
    /**
     * Released by the interrupt sender after its sends end. waitForInterruptsToCompleteSending
     * takes it.
     */
    private Semaphore fInterruptSendCompleted;
    /**
     * Guarded by this object's monitor through the synchronized getters and setInterruptInfo.
     */
    private ProcessInstance fProcessCausingInterrupt = null;
    private ReturnMessage fMessageCausingInterrupt = null;
    
    @Override
    public synchronized ProcessInstance getProcessCausingInterrupt() {
        return fProcessCausingInterrupt;
    }
    
    @Override
    public synchronized ReturnMessage getMessageCausingInterrupt() {
        return fMessageCausingInterrupt;
    }
    
    /**
     * Throws SessionDestroyedException if the session is not running. It then waits up to 60 s for
     * the holder token and treats interruption like a timeout, throwing
     * CannotAcquireLabsException. On success it registers the new controller as current holder and
     * reports the full pool size as acquired.
     */
    static SpmdController create(final SessionService sessionService,
                                 final LanguageControllerProvider languageControllerProvider) throws SessionDestroyedException, CannotAcquireLabsException {
        final int tag = TAG_GEN.incrementAndGet();
        LOGGER.log(DistcompLevel.FOUR, "Creating a new SpmdControllerImpl " + tag);
        final ResourceManager resourceManager = sessionService.getResourceManager();
        final RemoteCompositeAssistant assistant = languageControllerProvider.getCompositeAssistant();
        final RoleCommunicationGroup roleOutputGroup = sessionService.getRoleCommGroup();
        if (!sessionService.isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        Object currentResourceHolder;
        try {
            currentResourceHolder = resourceManager.acquireCurrentHolderToken(ALLOCATION_TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            currentResourceHolder = null;
        }
        if (currentResourceHolder == null) {
            throw new CannotAcquireLabsException(ALLOCATION_TIMEOUT_MILLIS);
        }
        
        final SpmdControllerImpl controller = new SpmdControllerImpl(assistant, resourceManager, sessionService, roleOutputGroup, tag);
        resourceManager.setCurrentHolder(controller, currentResourceHolder);
        controller.notifyAcquiredWorkers(sessionService.getPoolSize());
        return controller;
    }
    
    private SpmdControllerImpl(final RemoteCompositeAssistant assistant, final ResourceManager resourceManager,
                              final SessionService sessionService, final RoleOutputGroup roleOutputGroup, final int tag) {
        fTag = tag;
        fResourceManager = resourceManager;
        fOutGroup = roleOutputGroup;
        fSessionService = sessionService;
        fRemoteCompositeAssistant = assistant;
        fLabs = new TreeMap<ProcessInstance, Integer>();
        fBlockSequences = -1L;
        fNumlabs = -1;
    }
    
    /**
     * Each getter asserts that its tracker is complete. A lab that was counted down without a
     * message, for example through skip, gives null.
     */
    @Override
    public ReturnMessage getCleanupResult(final ProcessInstance pi) {
        return fCleanupTracker.getResult(pi);
    }
    
    @Override
    public ReturnMessage getBlockResult(final ProcessInstance pi) {
        return fBlockExecutionTracker.getResult(pi);
    }
    
    @Override
    public ReturnMessage getKeyFlushResult(final ProcessInstance pi) {
        return fKeyFlushTracker.getResult(pi);
    }

    /**
     * Wraps a single instance, which becomes lab 0.
     */
    public boolean acquireLabs(final ProcessInstance pi) throws SessionDestroyedException {
        final ProcessInstance[] instances = new ProcessInstance[1];
        instances[0] = pi;
        return acquireLabs(instances);
    }
    
    @Override
    public boolean acquireLabs(final ProcessInstance[] instances) throws SessionDestroyedException {
        
        if (!fSessionService.isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        
        // Lab numbers are array positions: instances {a, b, c} map to a->0, b->1, c->2.
        synchronized (fLabs) {
            for (int lab = 0; lab < instances.length; lab++) {
                // map from instance to lab number
                fLabs.put(instances[lab], Integer.valueOf(lab));
            }
        }
        
        // Each tracker's latch starts at the number of instances, so each tracker needs one
        // countdown per lab. Both semaphores start with no permits.
        fNumlabs = instances.length;
        fDrainableOutput = new DrainableOutputImpl(Arrays.asList(instances), true, 1000000);
        fBlockExecutionTracker = new MessageTracker(fNumlabs);
        fCleanupTracker = new MessageTracker(fNumlabs);
        fKeyFlushTracker = new MessageTracker(fNumlabs);
        fInterruptsSent = new AtomicBoolean(false);
        fInterruptsWaited = new AtomicBoolean(false);
        fBlockSendCompleted = new Semaphore(0);
        fInterruptSendCompleted = new Semaphore(0);
        // Reports the previously notified count as released and then the actual lab count as
        // acquired. With a pool of 4 from create and 2 labs, the notifier gets release 4 and then
        // acquire 2.
        notifyReleaseWorkers();
        notifyAcquiredWorkers(fNumlabs);
        return true;
    }
    
    private void notifyAcquiredWorkers(final int newNumLabs) {
        fNumLabsNotified = newNumLabs;
        fSessionService.getSessionWorkerNotifier().notifyAcquiredWorkers(fNumLabsNotified);
    }
    
    private void notifyReleaseWorkers() {
        fSessionService.getSessionWorkerNotifier().notifyReleasedWorkers(fNumLabsNotified);
        fNumLabsNotified = 0;
    }
    
    
    // Sends the SPMD block to all labs and frees the given handles afterwards
    @Override
    public void initiateRemoteSpmdBlock(final ByteBufferHandle[] clientId, final ByteBufferHandle[] remoteCompositeState) {
        // markSent returns the previous flag, so a second call returns true. Only the assertion
        // checks this, when assertions are enabled.
        final boolean messagesAlreadySent = fBlockExecutionTracker.markSent();
        assert !messagesAlreadySent : "Attempt to send block twice";
        
        try {
            final AbstractRoleMessageObserver observer = new AbstractRoleMessageObserver() {
                @Override
                public void completed(final ReturnMessage message, final ProcessInstance instance) {
                    handleBlockReturn(message, instance);
                }
            };
            
            // Submit the chunk of code to be executed and keep track of the messages we've sent
            final Map<Integer, Object> remoteClearKeys = new HashMap<Integer, Object>();
            // Copies the key set so that the key lookup and sendTo use the same instances in the
            // same order.
            final List<ProcessInstance> instances = new ArrayList<ProcessInstance>(fLabs.keySet());
            for (final ProcessInstance pi : instances) {
                final Object keysToFlush = fRemoteCompositeAssistant.returnRemoteClearKeys(pi);
                remoteClearKeys.put(pi.getLabIndex(), keysToFlush);
            }
            final SpmdBlock execution = new SpmdBlock(clientId, remoteCompositeState, remoteClearKeys);
            LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + "sending execution with sequence " + execution.getSequenceNumber());
            fOutGroup.sendTo(instances, execution, observer);
            // Recorded after sending. The interrupt thread reads it only after taking the permit
            // released in the finally block below.
            fBlockSequences = execution.getSequenceNumber();
            // The block's final FevalResult replies double as cleanup replies, so cleanup is
            // counted as sent together with the block.
            fCleanupTracker.markSent();
            
        } finally {
            LOGGER.log(DistcompLevel.SIX, "SPMD " + fTag + " release fBlockSendCompleted semaphore");
            // Released in finally so that an interrupt sender waiting on this semaphore goes on
            // even if sending threw.
            fBlockSendCompleted.release();
            /* Release the message buffers */
            for (ByteBufferHandle cb : clientId) {
                cb.free();
            }
            for (ByteBufferHandle cb : remoteCompositeState) {
                cb.free();
            }
        }
    }

    /**
     * Takes the holder token again. On timeout or interruption the key-flush tracker is skipped,
     * so awaitKeyFlush returns true at once.
     */
    public void initiateKeyFlush() {
        Object resourceHolder = null;
        try {
            resourceHolder = fResourceManager.acquireCurrentHolderToken(ALLOCATION_TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            // Treated as a failure to acquire below
        }
        if (resourceHolder == null) {
            fKeyFlushTracker.skip();
        } else {
            fResourceManager.setCurrentHolder(this, resourceHolder);
            notifyAcquiredWorkers(fNumlabs);
            
            // Becomes true once at least one flush message is sent. From then on the release is
            // left to handleKeyFlushReturn or to the branch below, whichever sees the tracker
            // complete.
            boolean asserted = false;
            try {
                final boolean alreadySent = fKeyFlushTracker.markSent();
                assert !alreadySent : "Attempt to send block twice";
                
                final AbstractRoleMessageObserver observer = new AbstractRoleMessageObserver() {
                    @Override
                    public void completed(final ReturnMessage message, final ProcessInstance instance) {
                        handleKeyFlushReturn(message, instance);
                    }
                };
                
                // Submit the chunk of code to be executed and keep track of the messages we've sent
                for (final ProcessInstance pi : fLabs.keySet()) {
                    final MFevalCommand flush;
                    final Object clearKeys = fRemoteCompositeAssistant.returnRemoteClearKeys(pi);
                    if (clearKeys != null) {
                        flush = new MFevalCommand("spmdlang.remoteClear", new Object[] { clearKeys }, 2);
                        fOutGroup.sendTo(pi, flush, observer);
                        asserted = true;
                    } else {
                        // There was nothing to clear and the return observer will not have
                        // been notified so we fake a message here to keep the count consistent
                        fKeyFlushTracker.messageReturned(pi, null);
                        // Lets a lab without keys that makes the final countdown do the release.
                        // Replies to earlier sends saw an incomplete tracker and did not release.
                        if (asserted && fKeyFlushTracker.isComplete()) {
                            notifyReleaseWorkers();
                            fResourceManager.releaseCurrentHolder(this);
                        }
                    }
                }
            } finally {
                // No reply will arrive, so the release happens here. This covers every lab having
                // null keys, for example three labs counting down three times with no sends, and
                // an exception before the first send.
                if (!asserted) {
                    notifyReleaseWorkers();
                    fResourceManager.releaseCurrentHolder(this);
                }
            }
        }
    }
    
    /**
     * Returns true once every lab has counted down within the timeout. Interruption gives false.
     */
    public boolean awaitKeyFlush(long timeout, TimeUnit unit) {
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " key flush...");
        final boolean result = fKeyFlushTracker.await(timeout, unit);
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + result);
        return result;
    }
    
    @Override
    public void interrupt() {
        LOGGER.log(DistcompLevel.FOUR, "Executing " + fTag + " block interrupt");
        if(!fBlockExecutionTracker.alreadySent()) {
            LOGGER.log(DistcompLevel.FOUR, "Interrupt for SPMD " + fTag + " but block was never sent - simply dispose");
        } else {
            sendInterrupt();
        }
    }
    
    private void sendInterrupt() {
        // getAndSet lets only the first caller start the sender. An error reply and an outside
        // interrupt together still produce one round of SpmdInterrupt messages.
        final boolean interruptsAlreadySent = fInterruptsSent.getAndSet(true);
        LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - interrupts already sent? " + interruptsAlreadySent);
        if(!interruptsAlreadySent) {
            LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - actually sending interrupt for tag " + fTag);
            final Runnable sender = new Runnable() {
                @Override
                public void run() {
                    LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - acquiring semaphore");
                    try {
                        // Waits until initiateRemoteSpmdBlock has recorded fBlockSequences. If
                        // interrupted, it logs and sends anyway.
                        fBlockSendCompleted.acquire();
                    } catch (InterruptedException ex) {
                        LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - caught InterruptedException", ex);
                    }
                    LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - acquired semaphore");
                    try {
                        for (final ProcessInstance pi : fLabs.keySet()) {
                            final SpmdInterrupt interrupt = new SpmdInterrupt(fBlockSequences);
                            fOutGroup.sendTo(pi, interrupt);
                        }
                        LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - finished sending interrupts for " + fTag);
                    } finally {
                        // Released in finally so that a waiter in
                        // waitForInterruptsToCompleteSending is not left blocked if a send throws.
                        fInterruptSendCompleted.release();
                        LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - released fInterruptSendCompleted " + fTag);
                    }
                }
            };
            // Daemon thread, so a sender stuck waiting on the block permit does not keep the JVM
            // alive. The caller returns without waiting for the sends.
            final Thread senderThread = new Thread(sender);
            senderThread.setDaemon(true);
            senderThread.start();
        }
    }    
    
    private void waitForInterruptsToCompleteSending() {
        // Waits only if interrupts were started, and only the first caller waits, because there is
        // just one permit. When dispose and then awaitCleanup both arrive, dispose blocks and
        // awaitCleanup passes straight through.
        if (fInterruptsSent.get() && !fInterruptsWaited.getAndSet(true)) {
            LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " interrupts were sent but not yet waited, waiting for them to complete");
            LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " wait - fInterruptSendCompleted.availablePermits(): " + fInterruptSendCompleted.availablePermits());
            try {
                fInterruptSendCompleted.acquire();
            } catch (InterruptedException ex) {
                LOGGER.log(DistcompLevel.FOUR, "SPMD waitForInterruptsToCompleteSending() - caught InterruptedException", ex);
            }
            LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " interrupts were completely sent");
        }
    }
    
    @Override
    public void dispose() {
        if(fBlockExecutionTracker.alreadySent() && fSessionService.isSessionRunning()) {
            if(fSessionService.isSessionRunning()) {
                if(!fBlockExecutionTracker.isComplete()) {
                    interrupt();
                }
                waitForInterruptsToCompleteSending();
            }
        } else {
            fBlockExecutionTracker.skip();
            fCleanupTracker.skip();
            fKeyFlushTracker.skip();
            notifyReleaseWorkers();
            fResourceManager.releaseCurrentHolder(this);
        }
    }
    
    /**
     * Only FevalResult replies count down. Any reply still triggers the completeness check that
     * releases workers and holder.
     */
    private void handleKeyFlushReturn(final ReturnMessage message, final ProcessInstance instance) {
        LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " dealing with key flush return " + message.getOriginalSequenceNumber() + " from " + instance);
        if (message instanceof FevalResult) {
            fKeyFlushTracker.messageReturned(instance, message);
        }
        if (fKeyFlushTracker.isComplete()) {
            notifyReleaseWorkers();
            fResourceManager.releaseCurrentHolder(this);
        }
    }
    
    /**
     * A FevalResult is a lab's final reply: it counts down cleanup and, if the lab reported no
     * error, counts down the block tracker with NO_ERROR_RESULT. With 2 labs where lab 0 errors,
     * lab 0's SpmdBlockResult and lab 1's FevalResult each count down the block tracker once, and
     * both FevalResults count down cleanup.
     */
    private void handleBlockReturn(final ReturnMessage message, final ProcessInstance instance) {
        LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " dealing with block return sequence " + message.getOriginalSequenceNumber() + " from " + instance);
        LOGGER.log(DistcompLevel.FOUR, "SPMD handleBlockReturn( " + message.getClass() + " )");
        if (message instanceof FevalResult) {
            fCleanupTracker.messageReturned(instance, message);
            if (!fBlockExecutionTracker.hasReturnFrom(instance)) {
                fBlockExecutionTracker.messageReturned(instance, SpmdBlockResult.NO_ERROR_RESULT);
            }
            // The release happens after the last lab's cleanup reply.
            if (fCleanupTracker.isComplete()) {
                notifyReleaseWorkers();
                fResourceManager.releaseCurrentHolder(this);
            }
        } else if (message instanceof SpmdBlockResult) {
            // Recorded before the error check, so this lab's later FevalResult does not count down
            // the block tracker a second time.
            fBlockExecutionTracker.messageReturned(instance, message);
            if (((SpmdBlockResult)message).isError()) {
                LOGGER.log(DistcompLevel.FOUR, "SPMD - spotted an error, interrupting");
                setInterruptInfo(message, instance);
                interrupt();
            } else {
                assert false : "An SpmdBlockResult was returned when an error did not occur";
            }
        } else if (message instanceof CmdWinOutput) {
            // Output is buffered per instance until drainIO prints it.
            fDrainableOutput.addOutput(instance, ((CmdWinOutput)message).getStrings());
        }
    }
    
    /**
     * Synchronized with the getters so readers see the process and message from the same error. A
     * later error overwrites an earlier one.
     */
    private synchronized void setInterruptInfo(final ReturnMessage messageCausingInterrupt, final ProcessInstance processCausingInterrupt) {
        fProcessCausingInterrupt = processCausingInterrupt;
        fMessageCausingInterrupt = messageCausingInterrupt;
    }
    
    @Override
    public boolean awaitBlock(long timeout, TimeUnit unit) {
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block...");
        final boolean result = fBlockExecutionTracker.await(timeout, unit);
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + result);
        return result;
    }
    
    @Override
    public boolean awaitCleanup(final long timeout, final TimeUnit unit) {
        // Interrupt sending finishes before the cleanup wait starts.
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " interrupt send completion if necessary");
        waitForInterruptsToCompleteSending();
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup...");
        final boolean result = fCleanupTracker.await(timeout, unit);
        LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup: " + result);
        return result;
    }

    /**
     * With awaiting true it uses drainAllOutput, otherwise drainOutput. Empty strings are skipped
     * and the rest go to standard output.
     */
    public void drainIO(final boolean awaiting) {
        final String[] msgs;
        if (awaiting) {
            msgs = fDrainableOutput.drainAllOutput();
        } else {
            msgs = fDrainableOutput.drainOutput();
        }
        for (final String s : msgs) {
            if (!s.isEmpty()) {
                System.out.println(s);
            }
        }
    }
    
    @Override
    public String toString() {
        return getClass().getName() + "[fTag = " + fTag + ", fNumlabs = " + fNumlabs + "]";
    }
    
    /**
     * Counts expected replies with a latch set to the lab count, records whether messages were
     * sent, and stores non-null results per instance in a concurrent map.
     */
    private static final class MessageTracker {
        private CountDownLatch fMessageCounter;
        private AtomicBoolean fMessagesSent;
        private Map<ProcessInstance, ReturnMessage> fResultMap;
        
        @SuppressWarnings("boxing")
        MessageTracker(final int numMessages) {
            fMessageCounter = new CountDownLatch(numMessages);
            fMessagesSent = new AtomicBoolean(false);
            fResultMap = new ConcurrentHashMap<ProcessInstance, ReturnMessage>();
        }
        
        @SuppressWarnings("boxing")
        boolean alreadySent() {
            return fMessagesSent.get();
        }
        
        @SuppressWarnings("boxing")
        boolean markSent() {
            return fMessagesSent.getAndSet(true);
        }
        
        /**
         * Marks the tracker as sent and drains the latch to zero, so await returns true at once
         * while the results stay as they are.
         */
        void skip() {
            markSent();
            while (!isComplete()) {
                fMessageCounter.countDown();
            }
        }
        
        /**
         * A null result counts down without being stored, so hasReturnFrom stays false and
         * getResult returns null for that instance.
         */
        void messageReturned(final ProcessInstance instance, final @Nullable ReturnMessage result) {
            if (result != null) {
                fResultMap.put(instance, result);
            }
            fMessageCounter.countDown();
        }
        
        boolean hasReturnFrom(final ProcessInstance instance) {
            return fResultMap.containsKey(instance);
        }
        
        ReturnMessage getResult(final ProcessInstance instance) {
            assert isComplete() : "Attempt to get result prior to completion";
            return fResultMap.get(instance);
        }
        
        boolean isComplete() {
            // A zero timeout makes this a non-blocking poll of the latch.
            return await(0, TimeUnit.SECONDS);
        }
        
        boolean await(long timeout, TimeUnit unit) {
            boolean result = false;
            try {
                // Interruption is treated as incomplete and returns false.
                result = fMessageCounter.await(timeout, unit);
            } catch (InterruptedException ex) {}
            return result;
        }
        
    }
}

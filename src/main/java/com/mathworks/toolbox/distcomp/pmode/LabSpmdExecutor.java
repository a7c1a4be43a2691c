/*
 * Runs each incoming block on one background thread while interrupts are handled at once on the
 * dispatching thread. The two meet through fLock, where the running block's number and its current
 * MATLAB call are kept, so an interrupt cancels exactly that call. A block can produce two
 * messages: an early SpmdBlockResult if prelude or body failed, then always a FevalSmallDataResult
 * after cleanup.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the spmd blocks that the client sends to a lab: the prelude that sets the block up, the
 * body, and the postlude that cleans up, each a call of the block execution function. Output
 * goes back to the client as it comes. A failure of the prelude or body is reported at once, so
 * that the client can interrupt the other labs; the postlude's result ends the block.
 */
final class LabSpmdExecutor implements Dispatcher<SpmdExecutorCommand> {
    private final ReturnGroup fReturnGroup;
    private final SessionService fSession;
    /** Blocks run on a thread of their own, so that an interrupt can be dispatched meanwhile. */
    private final ExecutorService fBlockExecutor = Executors.newSingleThreadExecutor(
        NamedThreadFactory.createDaemonThreadFactory("LabSpmdExecutor-", PackageInfo.LOGGER));

    /** Guards the running block's sequence number and its current call. */
    private final Object fLock = new Object();
    /**
     * -1 means no block is open to interrupts; a sequence number means interrupts naming it cancel
     * the running call.
     */
    private long fRunningBlock = -1;
    private FutureFevalResult fRunningCall;

    LabSpmdExecutor(final ReturnGroup returnGroup, final SessionService session) {
        fReturnGroup = returnGroup;
        fSession = session;
    }

    @Override
    public void dispatch(final SpmdExecutorCommand command, final Instance source) {
        // Blocks are queued on the single thread, so they run one at a time in arrival order; any
        // other kind of command is ignored.
        if (command instanceof SpmdBlock) {
            final SpmdBlock block = (SpmdBlock) command;
            fBlockExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runBlock(block);
                }
            });
        } else if (command instanceof SpmdInterrupt) {
            // Acted on in the dispatching thread itself, not queued behind the running block,
            // where it would only run after that block ended.
            interrupt(((SpmdInterrupt) command).getBlockSequenceNumber());
        }
    }

    private void runBlock(final SpmdBlock block) {
        final long sequenceNumber = block.getSequenceNumber();
        synchronized (fLock) {
            // Set before the prelude is submitted, so an interrupt arriving during the prelude or
            // body matches.
            fRunningBlock = sequenceNumber;
        }
        final Writer output = new SendingWriterManager(fReturnGroup, sequenceNumber, block.getSourceProcess())
            .getSendingWriter();
        try {
            // Prelude and body share one try: if the prelude fails, the body never runs.
            call(output, block.getPreludeArgs(SessionConstants.sSPMD_BLOCK_PRELUDE_ARG));
            call(output, new Object[]{SessionConstants.sSPMD_BLOCK_EXECUTION_ARG});
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "The spmd block " + sequenceNumber + " failed", e);
            fReturnGroup.returnTo(block.getSourceProcess(), new SpmdBlockResult(sequenceNumber, true, e));
        }
        synchronized (fLock) {
            // Closed to interrupts before cleanup, so an interrupt arriving now cancels nothing
            // and the postlude runs to its end.
            fRunningBlock = -1;
        }
        Object result = null;
        Exception cleanupError = null;
        try {
            result = call(output, new Object[]{SessionConstants.sSPMD_BLOCK_CLEANUP_ARG});
        } catch (Exception e) {
            cleanupError = e;
        } finally {
            synchronized (fLock) {
                fRunningBlock = -1;
                fRunningCall = null;
            }
            // Buffers are freed and the writer closed whatever happened, so the rest of the output
            // goes out before the final result.
            ByteBufferHandle.freeBuffers(block.getByteBuffers());
            try {
                output.close();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Failed to send the rest of the block's output", e);
            }
        }
        // The final result holds the cleanup's error or the postlude's value; a failure of the
        // body was already sent above.
        final FevalResult done = new FevalSmallDataResult(cleanupError, result,
                                                          SessionConstants.sSPMD_BLOCK_BODY_NARGOUT, sequenceNumber);
        fReturnGroup.returnTo(block.getSourceProcess(), done);
    }

    private Object call(final Writer output, final Object[] arguments) throws Exception {
        final FutureFevalResult call;
        // Submitting and recording the call under the lock means an interrupt sees either no call
        // or this one; get waits outside the lock, so interrupts are never blocked by it.
        synchronized (fLock) {
            call = MatlabRefStore.getMVMRef().getExecutor().submit(new MatlabFevalRequest(
                SessionConstants.sSPMD_BLOCK_EXECUTION, SessionConstants.sSPMD_BLOCK_BODY_NARGOUT, output, output,
                arguments));
            fRunningCall = call;
        }
        return call.get();
    }

    /**
     * Cancels the running call of the block, if that block is still running.
     */
    private void interrupt(final long blockSequenceNumber) {
        synchronized (fLock) {
            if (fRunningBlock == blockSequenceNumber && fRunningCall != null) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Interrupting the spmd block " + blockSequenceNumber);
                fRunningCall.cancel(true);
            }
        }
    }
}

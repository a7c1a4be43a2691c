/*
 * Reads a whole file into a direct byte buffer at construction so that a command can carry it,
 * then collects a DependencyCommandResult from each listed process through
 * MultipleFinalReturnMessageObserver. onAllComplete frees the buffer. The failure queries work
 * only after every reply has arrived, and can return failures with or without the process that
 * reported them. A static helper waits on a list of observers within one overall time budget and
 * moves finished ones to a second collection.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FileTransferObserver extends MultipleFinalReturnMessageObserver<DependencyCommandResult> {
    /**
     * Shared with the command the caller builds and freed in onAllComplete, so it must not be used
     * after that.
     */
    private final ByteBufferHandle fByteBufferHandle;
    private final File fFile;

    public ByteBufferHandle getByteBufferHandle() {
        return this.fByteBufferHandle;
    }

    FileTransferObserver(File file, List<ProcessInstance> instances) throws IOException {
        super(DependencyCommandResult.class, instances);
        this.fFile = file;
        FileInputStream stream = new FileInputStream(file);
        Throwable streamError = null;

        try {
            FileChannel channel = stream.getChannel();
            Throwable channelError = null;

            try {
                long remaining = channel.size();
                // Sized to the whole file, so the loop below fills it completely.
                this.fByteBufferHandle = ByteBufferHandle.allocateDirect((int)remaining);
                ByteBuffer buffer = this.fByteBufferHandle.get();

                // read may return fewer bytes than asked for, so reading repeats until the file
                // size is used up; a negative count means the file ended early, for example
                // because it shrank after its size was taken.
                while(remaining > 0L) {
                    long bytesRead = channel.read(buffer);
                    if (bytesRead < 0L) {
                        throw new IOException("End Of Stream reached whilst copying the file channel to local buffer");
                    }

                    remaining -= bytesRead;
                }

                // Rewinds to the start without changing the limit, so readers see exactly the
                // bytes copied.
                buffer.position(0);
            } catch (Throwable e) {
                channelError = e;
                throw e;
            } finally {
                if (channel != null) {
                    // A close failure is attached as suppressed to an earlier error rather than
                    // replacing it, while on success a close failure propagates; the stream below
                    // is handled the same way.
                    if (channelError != null) {
                        try {
                            channel.close();
                        } catch (Throwable closeError) {
                            channelError.addSuppressed(closeError);
                        }
                    } else {
                        channel.close();
                    }
                }

            }
        } catch (Throwable e) {
            streamError = e;
            throw e;
        } finally {
            if (stream != null) {
                if (streamError != null) {
                    try {
                        stream.close();
                    } catch (Throwable closeError) {
                        streamError.addSuppressed(closeError);
                    }
                } else {
                    stream.close();
                }
            }

        }

    }

    /**
     * NewTransferObserver calls this first and then checks the replies.
     */
    @Override
    protected void onAllComplete() {
        this.fByteBufferHandle.free();
    }

    public Collection<Throwable> getTransferErrors() throws TransferInProgressException {
        // Asking before all replies are in throws TransferInProgressException instead of returning
        // a partial list; the collection is empty when every process succeeded.
        if (!this.allMessagesReceived()) {
            throw new TransferInProgressException();
        } else {
            Collection errors = new LinkedList();
            Iterator resultIterator = this.getReturnMessages().iterator();

            while(resultIterator.hasNext()) {
                DependencyCommandResult result = (DependencyCommandResult)resultIterator.next();
                if (!result.commandCompletedSucessfully()) {
                    errors.add(result.getException());
                }
            }

            return errors;
        }
    }

    public Collection<Pair<ProcessInstance, Throwable>> getSourceAndTransferErrors() throws TransferInProgressException {
        if (!this.allMessagesReceived()) {
            throw new TransferInProgressException();
        } else {
            // Same check, but each failure is paired with the process it came from.
            Collection errors = new LinkedList();
            Iterator entryIterator = this.getSourcesAndReturnMessages().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                DependencyCommandResult result = (DependencyCommandResult)entry.getValue();
                if (!result.commandCompletedSucessfully()) {
                    errors.add(new Pair(entry.getKey(), result.getException()));
                }
            }

            return errors;
        }
    }

    public static boolean waitForCompletionOfObserverList(Collection<FileTransferObserver> pending, Collection<FileTransferObserver> completed, long timeout, TimeUnit unit) {
        // Checked only with assertions enabled; a zero timeout still lets observers that have
        // already finished pass.
        assert timeout >= 0L : "Wait time must be positive.";

        // The timeout is one budget for the whole list: each await gets what is left, and zero
        // once it is spent. For example, 1000 ms with the first observer taking 700 ms leaves
        // about 300 ms for the second.
        long timeoutMillis = unit.toMillis(timeout);
        long startMillis = System.currentTimeMillis();
        long elapsedMillis = 0L;
        Iterator observerIterator = pending.iterator();

        while(observerIterator.hasNext()) {
            FileTransferObserver observer = (FileTransferObserver)observerIterator.next();
            boolean finished = observer.await(elapsedMillis < timeoutMillis ? timeoutMillis - elapsedMillis : 0L, TimeUnit.MILLISECONDS);
            // The first unfinished observer ends the wait with false, leaving it and the rest in
            // pending; pending's iterator must support removal.
            if (!finished) {
                return false;
            }

            completed.add(observer);
            observerIterator.remove();
            elapsedMillis = System.currentTimeMillis() - startMillis;
        }

        return true;
    }

    public File getFile() {
        return this.fFile;
    }

    /**
     * Both callbacks are no-ops in this observer.
     */
    @Override
    public void aborted(long sequenceNumber, ProcessInstance instance) {
    }

    @Override
    public void expectReturnsFrom(long sequenceNumber, List<ProcessInstance> instances) {
    }
}

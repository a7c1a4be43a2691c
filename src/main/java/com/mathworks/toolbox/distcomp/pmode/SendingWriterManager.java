/*
 * Gives callers a buffered Writer whose text gathers in an inner string buffer and is passed to
 * MatlabOutputWriters.returnCommandOutput. Each send is tagged with the current sequence number
 * and process. The inner writer sends when more than a second has passed since the last send, or
 * when it holds over 16K chars. enable and disable first push out pending text, then switch the
 * target. While disabled, nothing is sent but the buffer is still cleared, so that text is
 * dropped.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the destination of a {@link Writer} that will send the output to some destination
 */
public class SendingWriterManager {
    
    private Instance fProcess;
    private ReturnGroup fReturnGroup;
    private long fSequence;
    
    private BufferedWriter fBuffered;
    private InnerWriter fInnerWriter;
    
    /**
     * Atomic because sendCommandOutput reads it on the write path, which runs under the writer's
     * lock rather than this manager's monitor.
     */
    private AtomicBoolean fEnabled;
    
    public SendingWriterManager(final ReturnGroup returnGroup) {
        super();
        
        fInnerWriter = new InnerWriter();
        fBuffered = new BufferedWriter(fInnerWriter);
        fReturnGroup = returnGroup;
        fEnabled = new AtomicBoolean(false);
    }
    
    public SendingWriterManager(final ReturnGroup returnGroup,
                                final long seqNumber,
                                final Instance process) {
        this(returnGroup);
        enable(seqNumber, process);
    }
    
    public synchronized Writer getSendingWriter() {
        return fBuffered;
    }
    
    public synchronized void enable(final long seq, final Instance proc) {
        try {
            // BufferedWriter.flush pushes its chars into the inner writer, then hardFlush sends
            // them under the old sequence and process before those are replaced.
            fBuffered.flush();
            
            // Flush any remaining output from before
            fInnerWriter.hardFlush();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                       "SendingWriterManager.enable() encountered a problem", e);
        }
        
        fSequence = seq;
        fProcess = proc;
        fEnabled.set(true);
    }
    
    public synchronized void disable() {
        try {
            fBuffered.flush();
            
            // Send any remaining output
            fInnerWriter.hardFlush();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                       "SendingWriterManager.disable() encountered a problem", e);
        }
        
        fSequence = -1;
        fProcess = null;
        fEnabled.set(false);
    }
    
    private class InnerWriter extends StringWriter {
        private long fLastSendTime = System.currentTimeMillis();
        private static final long SEND_INTERVAL_MILLIS = 1000;
        private static final int SEND_THRESHOLD_CHARS = 16 * 1024; // about 16K
        
        @Override
        public void write(final char[] cbuf, final int off, final int len) {
            super.write(cbuf, off, len);
            // Every chunk the BufferedWriter hands down triggers a check of whether a send is due.
            flush();
        }
        
        @Override
        public void flush() {
            synchronized (lock) {
                // Example: 1.5 s after the last send, or with 20,000 chars held, the text goes
                // out. Otherwise it waits for a later write or a hard flush, since time is only
                // checked here.
                if ((System.currentTimeMillis() > fLastSendTime + SEND_INTERVAL_MILLIS)
                    || (getBuffer().length() > SEND_THRESHOLD_CHARS)) {
                    hardFlush();
                }
            }
        }
        
        private void hardFlush() {
            synchronized (lock) {
                final StringBuffer buffer = getBuffer();
                if (buffer.length() > 0) {
                    sendCommandOutput(buffer.toString());
                    // Cleared even if sendCommandOutput skipped sending because the manager is
                    // disabled.
                    buffer.setLength(0);
                    fLastSendTime = System.currentTimeMillis();
                }
            }
        }
        
        @Override
        public void close() throws IOException {
            hardFlush();
            super.close();
        }
    }
    
    private void sendCommandOutput(final String output) {
        if (fEnabled.get()) {
            assert(fProcess != null) : "Need process to return output to";
            MatlabOutputWriters.returnCommandOutput(output, fReturnGroup, fSequence, fProcess);
        }
    }
}

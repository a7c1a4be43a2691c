/*
 * Collects MATLAB command window stdout and stderr through two large BufferedWriters, which setup
 * hands to the native layer, and passes each flushed chunk of text to every registered listener.
 * One lazily created instance is shared. Each BufferedWriter wraps an InnerWriter that forwards
 * whatever reaches it straight away and then clears itself. Callers flush pending output before
 * adding or removing a listener, so earlier text does not reach a listener that was just added and
 * late text is still delivered before one is removed. returnCommandOutput splits a block of text
 * into pieces and sends each piece to a requester as a CmdWinOutput.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

class MatlabOutputWriters {
    private static final int STDOUT = 1;
    private static final int STDERR = 2;
    private BufferedWriter fOutBuf;
    private BufferedWriter fErrBuf;
    private StringWriter fOutWriter;
    private StringWriter fErrWriter;
    private List<MatlabOutputListener> fListenerList;
    private static MatlabOutputWriters sInstance = null;

    /**
     * Sits below a BufferedWriter, so it receives text only when the 100000-character buffer fills
     * or is flushed.
     */
    private class InnerWriter extends StringWriter {
        private final int fStreamId;

        private InnerWriter(final int stream) {
            super();
            fStreamId = stream;
        }

        public void write(char[] cbuf, int off, int len) {
            // Write the buffer
            super.write(cbuf, off, len);
            // Then flush straight away so that the listeners see the output
            this.flush();
        }

        /**
         * Sends all the accumulated text to each listener on the stream chosen by fStreamId, then
         * empties the buffer so the same text is never sent twice. An empty buffer notifies
         * nobody.
         */
        public void flush() {
            StringBuffer buf = getBuffer();
            if (buf.length() > 0) {
                // Notify all listeners
                for (final MatlabOutputListener listener : fListenerList) {
                    switch (fStreamId) {
                      case STDOUT:
                        listener.stdout(getBuffer().toString());
                        break;
                      case STDERR:
                        listener.stderr(getBuffer().toString());
                        break;
                    }
                }
                
                // Now reset the buffer
                buf.setLength(0);
            }
        }
    }

    public interface MatlabOutputListener {
        public void stdout(String text);
        public void stderr(String text);
    }

    private MatlabOutputWriters() {
        fListenerList = new Vector<MatlabOutputListener>();
        fOutWriter = new InnerWriter(STDOUT);
        fErrWriter = new InnerWriter(STDERR);
        // Output stays buffered until 100000 characters build up or flushAllPendingOutput is
        // called.
        final int OUTBUF = 100000;
        fOutBuf = new BufferedWriter(fOutWriter, OUTBUF);
        fErrBuf = new BufferedWriter(fErrWriter, OUTBUF);
    }

    public void flushAllPendingOutput() throws IOException {
        fOutBuf.flush();
        fErrBuf.flush();
    }

    public void flushAllPendingOutputNoException() {
        try {
            flushAllPendingOutput();
        } catch (IOException e) {
            // With assertions disabled, an IOException here is silently ignored.
            assert false : "An exception occurred during output flushing";
        }
    }

    public void addOutputListener(MatlabOutputListener listener) {
        fListenerList.add(listener);
    }

    public void removeOutputListener(MatlabOutputListener listener) {
        assert fListenerList.contains(listener) : "attempt to remove a listener that wasn't already present";
        fListenerList.remove(listener);
    }

    public void setup() {
        NativeMatlab.nativeLabCmdWinSetup(fOutBuf, fErrBuf);
        // Clearing the list means no listener from earlier use stays attached after setup.
        fListenerList.clear();
    }

    public void teardown() {
        NativeMatlab.nativeLabCmdWinRemove();
        fListenerList.clear();
    }

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static MatlabOutputWriters getInstance() {
        if (sInstance == null) {
            sInstance = new MatlabOutputWriters();
        }
        
        return sInstance;
    }

    static void returnCommandOutput(final String rawText, final ReturnGroup out,
                                    final long seqNum, final Instance toInstance) {
        // Null output sends no message at all.
        if (null == rawText) {
            return;
        }

        // OK - we've just got a string that might be arbitrarily large. We'll want
        // to send back a sequence of strings of more cozy sizes so first chunk into
        // more-suitable sizes and then break up that into lines

        final String[] chunkedText =
            StringUtils.splitStringOnNewLine(rawText, 100000);
        // Each piece from the 100000 split is split again with the 4000 limit and sent as one
        // CmdWinOutput tagged with seqNum. One large output therefore becomes several messages in
        // order.
        for (final String text : chunkedText) {
            // Now break this down into nice lines
            final String[] lines =
                StringUtils.splitStringOnNewLine(text, 4000);
            // And push these lines back
            final CmdWinOutput outStr = new CmdWinOutput(lines, seqNum);
            out.returnTo(toInstance, outStr);
        }
    }
}

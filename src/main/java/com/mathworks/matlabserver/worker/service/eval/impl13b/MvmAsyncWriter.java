/*
 * Adapts a Writer so that text reaches an MvmEventCoalescer. Only write(char[], int, int) forwards
 * data, as a String, to coalesceDataAndScheduleFuturePublish; every other write and append
 * overload logs a warning and throws UnsupportedOperationException. flush and close do nothing, so
 * delivery happens through the coalescer's own scheduling or an explicit publishNow, and clear
 * discards whatever is still pending.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * Writer for async eval output, which publishes written data via a {@link MvmEventCoalescer}. Only
 * {@link #write(char[], int, int)} is supported; the other write and append methods throw.
 */
public class MvmAsyncWriter extends Writer {

    private final static Logger logger = Logger.getLogger(MvmAsyncWriter.class.getName());

    private final MvmEventCoalescer coalescer;

    public MvmAsyncWriter(MvmEventCoalescer coalescer) {
        this.coalescer = coalescer;
    }

    /**
     * Writer's inherited write(String) and append paths would funnel into write(char[], int, int).
     * Overriding each of them to throw means data gets through only when callers use the
     * char-array form directly.
     */
    @Override
    public void write(int c) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("write(int) is not supported by this Writer"));
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        // A null array is ignored rather than rejected. A zero-length slice, such as off 2 and len
        // 0, gives an empty string and no coalescer call. An off or len outside the array makes
        // the String constructor throw IndexOutOfBoundsException.
        if (cbuf != null) {
            String data = new String(cbuf, off, len);
            if (data.length() > 0) {
                coalescer.coalesceDataAndScheduleFuturePublish(data);
            }
        }
    }

    @Override
    public void write(String str) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("write(String) is not supported by this Writer"));
    }

    @Override
    public void write(String str, int off, int len) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("write(String,int,int) is not supported by this Writer"));
    }

    @Override
    public Writer append(CharSequence csq) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("append(CharSequence) is not supported by this Writer"));
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("append(CharSequence,int,int) is not supported by this Writer"));
    }

    @Override
    public Writer append(char c) {
        logger.warning("This operation is not supported");
        throw new UnsupportedOperationException(("append(char) is not supported by this Writer"));
    }

    @Override
    public void flush() throws IOException {
        // no op
    }

    @Override
    public void close() throws IOException {
        // no op
    }

    /**
     * Clears any pending messages being held by the {@link MvmEventCoalescer}
     */
    public void clear() {
        logger.info("Clearing buffered data");
        coalescer.clearData();
    }
    
    /**
     * Forwards this call to its {@link MvmEventCoalescer}
     */
    public void publishNow() {
        coalescer.publishData();
    }
}

package com.mathworks.matlabserver.worker.service.eval.impl13b;

import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * StringWriter with a size cap. Once the cap is exceeded it drops the oldest text and stays marked
 * as truncated until reset().
 */
public class MvmBufferedWriter extends StringWriter {

    private final AtomicBoolean isTruncated;

    private final int truncationSize;
    private final int maxBufferSize;

    /**
     * Constructs a new {@code MvmBufferedWriter} with a
     * 44,100 character limit.
     */
    public MvmBufferedWriter() {
        this(44100);
    }

    /**
     * Constructs a new {@code MvmBufferedWriter} that, once more than
     * {@code maxBufferSize} characters are buffered, keeps only the most
     * recent half of that limit.
     * 
     * @param maxBufferSize the character limit of the buffer
     */
    public MvmBufferedWriter(int maxBufferSize) {
        this.isTruncated = new AtomicBoolean(false);
        this.maxBufferSize = maxBufferSize;
        // For example, the default limit of 44,100 keeps 22,050 characters. An odd limit rounds
        // down, so a limit of 5 keeps 2.
        this.truncationSize = maxBufferSize / 2;
    }

    public boolean isTruncated() {
        return this.isTruncated.get();
    }

    public void reset() {
        synchronized (this.lock) {
            // The flag is cleared together with the text, so isTruncated() reports only on output
            // since the last reset.
            this.isTruncated.set(false);
            StringBuffer buffer = super.getBuffer();
            super.getBuffer().delete(0, buffer.length());
        }
    }

    @Override
    public void write(int c) {
        super.write(c);
        truncateCheck();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        super.write(cbuf, off, len);
        truncateCheck();
    }

    @Override
    public void write(String str) {
        super.write(str);
        truncateCheck();
    }

    @Override
    public void write(String str, int off, int len) {
        super.write(str, off, len);
        truncateCheck();
    }

    @Override
    public StringWriter append(CharSequence csq) {
        super.append(csq);
        truncateCheck();
        return this;
    }

    @Override
    public StringWriter append(CharSequence csq, int start, int end) {
        super.append(csq, start, end);
        truncateCheck();
        return this;
    }

    @Override
    public StringWriter append(char c) {
        super.append(c);
        truncateCheck();
        return this;
    }

    // Drops the oldest output, keeping the last truncationSize characters, once the limit is exceeded
    private void truncateCheck() {
        synchronized (this.lock) {
            StringBuffer buffer = super.getBuffer();
            // The check runs after each write, so a single large write is cut at once. For
            // example, 44,150 buffered characters is over 44,100, so the first 22,100 are deleted,
            // leaving 22,050.
            if (buffer.length() > maxBufferSize) {
                isTruncated.set(true);
                buffer.delete(0, buffer.length() - truncationSize);
            }
        }
    }

}

package com.mathworks.matlabserver.worker.service.eval.impl13a;

import java.io.CharArrayWriter;

/**
 * Sets up a buffered writer which will be passed to MVM to use for its MCode evals.
 */
public class MvmBufferedWriter extends CharArrayWriter {
    private final int maxBufferSize;

    public MvmBufferedWriter(int bufSize) {
        maxBufferSize = bufSize;
    }

    public MvmBufferedWriter() {
        this(44100);
    }

    /**
     * Copies the current contents into a new String; the writer keeps them until reset().
     */
    public String getBuffer() {
        return new String(toCharArray());
    }
}

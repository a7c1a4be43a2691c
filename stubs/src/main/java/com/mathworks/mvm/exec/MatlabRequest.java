/*
 * Stand-in for the host engine's request: what to evaluate and where its output and error text
 * go; a null writer discards the text.
 */
package com.mathworks.mvm.exec;

import java.io.Writer;

public abstract class MatlabRequest {

    /** A writer that discards the text; closing it changes nothing, since all requests share it. */
    public static final Writer NULL_WRITER = new Writer() {
        @Override
        public void write(final char[] text, final int offset, final int length) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private final Writer fOutputWriter;
    private final Writer fErrorWriter;

    protected MatlabRequest(final Writer outputWriter, final Writer errorWriter) {
        fOutputWriter = outputWriter == null ? NULL_WRITER : outputWriter;
        fErrorWriter = errorWriter == null ? NULL_WRITER : errorWriter;
    }

    Writer getOutputWriter() {
        return fOutputWriter;
    }

    Writer getErrorWriter() {
        return fErrorWriter;
    }
}

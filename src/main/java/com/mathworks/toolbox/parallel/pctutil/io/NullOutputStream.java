/*
 * Both write methods do nothing, so the bulk write also skips OutputStream's byte-by-byte loop.
 */
package com.mathworks.toolbox.parallel.pctutil.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public final class NullOutputStream extends OutputStream {

    @Override
    public void write(final int b) {
    }

    @Override
    public void write(final byte[] b, final int off, final int len) {
    }
}

/*
 * read always returns -1, so every inherited read method sees the end of the stream at once.
 */
package com.mathworks.toolbox.parallel.pctutil;

import java.io.InputStream;

/**
 * An input stream that is always at its end.
 */
public final class NullInputStream extends InputStream {

    @Override
    public int read() {
        return -1;
    }
}

/*
 * Adapts an IoPipe to InputStream so ProcessImpl can expose a child's output streams; reads and
 * close go to the owned pipe, while available() keeps InputStream's default.
 */
package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;
import java.io.InputStream;

class IoPipeInputStream extends InputStream {

    private final IoPipe fIoPipe = new IoPipe();

    /**
     * Lets ProcessImpl pass this pipe to nativeStart.
     */
    IoPipe getIoPipe() {
        return fIoPipe;
    }

    @Override
    public int available() throws IOException {
        return super.available();
    }

    @Override
    public int read() throws IOException {
        return fIoPipe.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return fIoPipe.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        fIoPipe.close();
    }

}

/*
 * Adapts an IoPipe to OutputStream; ProcessImpl returns it from getOutputStream. Every write,
 * flush and close goes to the owned pipe.
 */
package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;
import java.io.OutputStream;

class IoPipeOutputStream extends OutputStream {

    private final IoPipe fIoPipe = new IoPipe();

    /**
     * Lets ProcessImpl pass this pipe to nativeStart as its outputPipe argument.
     */
    IoPipe getIoPipe() {
        return this.fIoPipe;
    }

    @Override
    public void write(int b) throws IOException {
        this.fIoPipe.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {

        this.fIoPipe.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        this.fIoPipe.flush();
    }

    @Override
    public void close() throws IOException {
        this.fIoPipe.close();
    }

}

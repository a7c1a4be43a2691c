/*
 * Lets remote callers write to a local output stream. The constructor exports this object and
 * wraps the returned stub in a serialisable proxy, which getProxy hands out for shipping
 * elsewhere. close unexports before closing the wrapped stream.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.service.Exporter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.ExportException;

public class RemoteOutputStreamImpl extends FilterOutputStream implements RemoteOutputStream {


    private Exporter fExporter;
    private RemoteOutputStreamProxy fProxy;

    public RemoteOutputStreamImpl(OutputStream os, Exporter exporter) throws ExportException {
        super(os);
        fExporter = exporter;
        export(fExporter);
    }

    /**
     * Runs inside the constructor, so fProxy is set before any getProxy call.
     */
    private void export(Exporter exporter) throws ExportException {
        RemoteOutputStream stub = (RemoteOutputStream) exporter.export(this);
        fProxy = new RemoteOutputStreamProxy(stub);
    }

    public RemoteOutputStreamProxy getProxy() {
        return fProxy;
    }

    @Override
    public void close() throws IOException {
        fExporter.unexport(true);
        super.close();
    }
}

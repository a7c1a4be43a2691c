/*
 * Serves a local input stream to remote callers. export publishes this object through the exporter
 * and returns the stub that remote callers use. read hands back one chunk per call, sized by what
 * the local stream reports as available. close unexports before closing the local stream. Remote
 * reads can reach this object only after export has been called.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.service.Exporter;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.ExportException;

public class ReadableRemoteStreamImpl implements ReadableRemoteStream {

    private Exporter fExporter;
    private InputStream fLocalStream;

    public ReadableRemoteStreamImpl(
        final InputStream localStream,
        final Exporter exporter
    ) throws ExportException {
        fLocalStream = localStream;
        fExporter = exporter;
    }

    public ReadableRemoteStream export() throws ExportException {
        return (ReadableRemoteStream) fExporter.export(this);
    }

    @Override
    public byte[] read(final int bytesToRead) throws IOException {
        assert bytesToRead > 0 : "Number of bytes to read cannot be 0";
        // The assert is checked only when assertions are enabled, so a zero request can still get
        // here and be answered with an empty chunk.
        if (bytesToRead < 0) {
            throw new IllegalArgumentException("Number of bytes to read cannot be negative: " + bytesToRead);
        }

        // Size the chunk by what the local stream can supply, reading at least one byte.
        int chunkSize = Math.min(bytesToRead, Math.max(fLocalStream.available(), 1));
        // Example: a request for 8 bytes with 3 available gives a 3-byte chunk. With 0 available
        // the chunk is 1 byte, so the read waits for data instead of returning nothing.
        byte[] chunk = new byte[chunkSize];
        int bytesActuallyRead = fLocalStream.read(chunk);
        if (bytesActuallyRead < 0) {
            // End of the local stream is reported as an empty chunk.
            return new byte[0];
        }
        // A short read is copied into an exactly sized array, so the caller can take the array
        // length as the byte count.
        if (bytesActuallyRead >= chunk.length) {
            return chunk;
        }
        byte[] actualChunk = new byte[bytesActuallyRead];
        System.arraycopy(chunk, 0, actualChunk, 0, actualChunk.length);
        return actualChunk;
    }

    @Override
    public void close() throws IOException {
        // Unexporting comes first, so remote callers lose access before the local stream is
        // closed.
        fExporter.unexport(true);
        fLocalStream.close();
    }
}

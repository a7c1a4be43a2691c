/*
 * Exports a DataStoreImpl on loopback and moves bytes through DataStoreItem objects that carry a
 * serialized copy of the store's proxy, as another process would. Items are written through an
 * item's output stream and taken out as ByteBufferItem, or put in as ByteBufferItem and read back
 * through an input stream. The store's size bounds the bytes it holds until clearData. Remote
 * output and input streams are checked the same way, through copies of their proxies.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;

import org.junit.Test;

/**
 * The datastore job: data items streamed into and out of a data store exported on loopback,
 * through serialized copies of its proxy; the store's size limit; the remote streams.
 */
public class DataStoreImplTest {

    private final ExporterFactory fExporters = new ExporterFactory("127.0.0.1", 0, false);

    @SuppressWarnings("unchecked")
    private static <T> T copy(final T object) throws Exception {
        // Round-trips the object through Java serialization with MarshalledObject, so the test
        // works on a copy as a remote caller would, not on the live object.
        return (T) new MarshalledObject<>(object).get();
    }

    private static byte[] bytes(final String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test(timeout = 30000)
    public void itemsAreStreamedInAndOutOverRmi() throws Exception {
        final Exporter exporter = fExporters.createExporter();
        // The first argument is the store's size in bytes, the limit the next test runs into.
        final DataStoreImpl store = new DataStoreImpl(64, exporter, 4);
        assertTrue(store.getExportPort() > 0);
        assertFalse(exporter.isExportSecure());
        final DataStoreItem in = new DataStoreItem(5, copy(store.getProxy()));
        // try-with-resources closes the stream, ending the write before the item is taken out.
        try (OutputStream out = in.getOutputStream()) {
            out.write(bytes("hello"));
        }
        final ByteBufferItem taken = store.getByteBufferItem(in);
        assertEquals("hello", new String(taken.getData(5), StandardCharsets.UTF_8));
        final DataStoreItem out = copy(store.putByteBufferItem(new ByteBufferItem(ByteBuffer.wrap(bytes("world!")))));
        try (InputStream stream = out.getInputStream()) {
            assertEquals("world!", new String(stream.readNBytes(out.getNumBytes()), StandardCharsets.UTF_8));
            // After exactly getNumBytes bytes are read, readAllBytes finds nothing more.
            assertEquals("the item's end is the end of the stream", 0, stream.readAllBytes().length);
        }
        store.unexport();
    }

    @Test(timeout = 30000)
    public void anItemPastTheStoresSizeIsRefused() throws Exception {
        final DataStoreImpl store = new DataStoreImpl(8, fExporters.createExporter(), 4);
        store.putByteBufferItem(new ByteBufferItem(ByteBuffer.wrap(bytes("12345"))));
        final DataStoreItem item = new DataStoreItem(5, copy(store.getProxy()));
        try (OutputStream out = item.getOutputStream()) {
            // The store already holds 5 bytes, so 5 more make 10, which is over the size of 8. The
            // write throws an IOException that names both numbers.
            out.write(bytes("67890"));
            fail();
        } catch (final IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("10 cannot fit in store of size 8"));
        }
        // clearData frees the space, so 8 bytes, exactly the size, then fit.
        store.clearData();
        store.putByteBufferItem(new ByteBufferItem(ByteBuffer.wrap(bytes("12345678"))));
        store.unexport();
    }

    @Test(timeout = 30000)
    public void streamsOfThisProcessAreWrittenAndReadRemotely() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final RemoteOutputStreamImpl output = new RemoteOutputStreamImpl(received, fExporters.createExporter());
        // The write goes through a serialized copy of the proxy, and the bytes are checked in
        // received after close.
        copy(output.getProxy()).write(bytes("to the client"));
        output.close();
        assertEquals("to the client", received.toString("UTF-8"));
        final ReadableRemoteStreamImpl readable = new ReadableRemoteStreamImpl(new ByteArrayInputStream(bytes("from the client")),
                fExporters.createExporter());
        // export gives the handle that RemoteInputStream wraps. The copied stream reads the
        // client's text to its end, and the try closes it.
        try (RemoteInputStream in = copy(new RemoteInputStream(readable.export()))) {
            assertEquals("from the client", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

/*
 * Converts any object to a byte buffer by Java serialization and back again. The two methods are
 * inverses: an object passed to serialize comes out of deserialize as an equal object graph. A
 * failure on either side surfaces as an IllegalArgumentException that keeps the cause.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * Java serialization of the worker pool messages to and from the buffers the sockets carry.
 */
public final class ByteBufferSerializer {

    private ByteBufferSerializer() {
    }

    /**
     * @throws IllegalArgumentException if the object cannot be serialized
     */
    public static ByteBuffer serialize(Object object) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + object, e);
        }
        // The try block closes the stream, and so flushes it, before the bytes are taken. The
        // returned buffer starts at position 0 and its limit is the end of the data.
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /**
     * Reads the buffer's remaining bytes.
     *
     * @throws IllegalArgumentException if they do not hold an object of the given type
     */
    public static <T> T deserialize(ByteBuffer buffer, Class<T> type) {
        final byte[] bytes = new byte[buffer.remaining()];
        // This consumes the remaining bytes, so the buffer's position ends at its limit even when
        // reading the object fails afterwards.
        buffer.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // A wrong type, a missing class and bytes that are not a serialized object all end in
            // this same exception.
            throw new IllegalArgumentException("The message is not a " + type.getSimpleName(), e);
        }
    }
}

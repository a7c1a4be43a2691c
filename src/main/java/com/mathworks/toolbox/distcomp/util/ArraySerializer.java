/*
 * Reads one object from the byte array with standard Java deserialization. The stream is closed by
 * try-with-resources, and IOException and ClassNotFoundException pass to the caller.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Turns the bytes of a Java-serialized object, as sent from the language side, back into the
 * object.
 */
public final class ArraySerializer {

    private ArraySerializer() {
    }

    public static Object deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}

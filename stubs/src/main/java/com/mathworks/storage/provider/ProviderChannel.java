/*
 * Stand-in for the host storage layer's open file: bytes read or written at a position.
 */
package com.mathworks.storage.provider;

import java.nio.ByteBuffer;

public interface ProviderChannel {

    int read(ByteBuffer dst) throws ProviderException;

    int write(ByteBuffer src) throws ProviderException;

    long position() throws ProviderException;

    void position(long newPosition) throws ProviderException;

    long size() throws ProviderException;

    void close() throws ProviderException;
}

/*
 * Contract for a message socket. One side binds an endpoint, the other connects to it, and both
 * exchange whole messages as byte buffers through timed recv and send. A timeout is reported by
 * the return value, null from recv and false from send, while a broken socket throws IOException.
 */
package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * A message socket between processes of one machine. A bound socket takes messages from every
 * socket connected to its endpoint and sends each reply to the one it last heard from.
 */
public interface ISocket extends Closeable {

    void bind(Endpoint endpoint) throws IOException;

    void connect(Endpoint endpoint) throws IOException;

    boolean isClosed();

    /**
     * @return the next message, or null if none arrived within the timeout
     */
    ByteBuffer recv(long timeout, TimeUnit unit) throws IOException;

    /**
     * @return false if the message could not be queued within the timeout
     */
    boolean send(ByteBuffer buf, long timeout, TimeUnit unit) throws IOException;
}

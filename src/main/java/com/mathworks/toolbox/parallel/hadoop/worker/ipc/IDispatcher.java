/*
 * One-method contract that the server calls once for each received request, on the server's own
 * thread.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.nio.ByteBuffer;

/**
 * Turns a request received by a {@link ReplySocketServer} into the reply sent back.
 */
public interface IDispatcher {

    ByteBuffer dispatch(ByteBuffer request) throws InterruptedException;
}

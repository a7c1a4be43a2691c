/*
 * Passes the kind "request" to the native base class and inherits all of its behaviour; it is the
 * counterpart of the server's "reply" socket.
 */
package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;

/**
 * The client end of a request and reply exchange: it connects to a bound endpoint, sends a request
 * and receives the reply.
 */
public final class RequestSocket extends AbstractNativeSocket {

    public RequestSocket() throws IOException {
        super("request");
    }
}

/*
 * Buffers bytes until a newline, then writes the line as one Jetty warning. Carriage returns are
 * dropped, so CRLF and LF line endings give the same text.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.eclipse.jetty.util.log.Logger;

/**
 * An output stream that writes each line it is given as a warning to a Jetty logger, for the
 * standard error stream while the web server starts.
 */
public class LoggerOutputStream extends OutputStream {

    private final Logger logger;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggerOutputStream(Logger logger) {
        this.logger = logger;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            flush();
        } else if (b != '\r') {
            line.write(b);
        }
    }

    @Override
    public synchronized void flush() {
        if (line.size() > 0) {
            // The bytes are decoded with the platform default charset. An empty line is never
            // logged, and close only flushes what is left.
            logger.warn(line.toString());
            line.reset();
        }
    }

    @Override
    public void close() {
        flush();
    }
}

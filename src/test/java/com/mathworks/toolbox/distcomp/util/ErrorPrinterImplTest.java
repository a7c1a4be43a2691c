/*
 * Checks that ErrorPrinterImpl prints an exception's class and message, then each cause indented
 * after a blank line.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.Test;

public class ErrorPrinterImplTest {

    @Test
    public void anOrdinaryExceptionPrintsItsClassAndTheChainOfItsCauses() {
        final PrintStream err = System.err;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Any output to System.err is discarded during the call, and the real stream is restored
        // in the finally block.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            // The printer writes to its own auto-flushing stream, so everything it printed is in
            // bytes when the call returns.
            new ErrorPrinterImpl(new PrintStream(bytes, true)).printError(new IllegalStateException("outer", new IOException("inner")));
        } finally {
            System.setErr(err);
        }
        final String printed = bytes.toString();
        // The printed text is also the assertion message, so a mismatch shows what was actually
        // printed.
        assertTrue(printed, printed.startsWith("java.lang.IllegalStateException: outer\n\n   java.io.IOException: inner"));
    }
}

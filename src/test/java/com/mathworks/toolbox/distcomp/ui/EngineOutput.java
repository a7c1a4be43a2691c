/*
 * Captures what is written to System.out while a test runs, so a test can check the engine calls
 * printed there. Redirection starts in the constructor and ends in close, so an instance belongs
 * in a try-with-resources block.
 */
package com.mathworks.toolbox.distcomp.ui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The calls the engine shows while a test runs: what is printed to the standard output.
 */
public final class EngineOutput implements AutoCloseable {
    /**
     * The stream in place at construction is kept so close can restore it.
     */
    private final PrintStream fOriginal = System.out;
    private final ByteArrayOutputStream fBytes = new ByteArrayOutputStream();

    public EngineOutput() {
        System.setOut(new PrintStream(fBytes, true));
    }

    public String text() {
        return fBytes.toString();
    }

    /** Waits until the output holds the text, for up to five seconds. */
    public boolean await(String text) throws InterruptedException {
        // Polls 50 times, 100 ms apart. The check after the loop decides the result, so text that
        // arrives during the last sleep still counts.
        for (int i = 0; i < 50 && !text().contains(text); i++) {
            Thread.sleep(100);
        }
        return text().contains(text);
    }

    @Override
    public void close() {
        System.setOut(fOriginal);
    }
}

/*
 * Maps the service log levels 0 to 6 onto java.util.logging levels, so handlers and loggers can
 * filter by them. A larger service number means a lower level value, so more records pass.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Level;

/**
 * The log levels of the parallel computing services, 0 to 6. ZERO is the most severe and is
 * logged at every log level; SIX holds the most detailed trace.
 */
public final class DistcompLevel extends Level {

    private static final long serialVersionUID = 1L;

    /**
     * ZERO to SIX carry the values of SEVERE, WARNING, INFO, CONFIG, FINE, FINER and FINEST, so
     * they sort among the standard levels.
     */
    public static final DistcompLevel ZERO = new DistcompLevel("ZERO", 1000);
    public static final DistcompLevel ONE = new DistcompLevel("ONE", 900);
    public static final DistcompLevel TWO = new DistcompLevel("TWO", 800);
    public static final DistcompLevel THREE = new DistcompLevel("THREE", 700);
    public static final DistcompLevel FOUR = new DistcompLevel("FOUR", 500);
    public static final DistcompLevel FIVE = new DistcompLevel("FIVE", 400);
    public static final DistcompLevel SIX = new DistcompLevel("SIX", 300);
    public static final DistcompLevel ALL = new DistcompLevel("ALL", Integer.MIN_VALUE);

    /**
     * Declared after the constants because static fields initialize in textual order; placed above
     * them it would hold nulls. The array index is the service level.
     */
    private static final DistcompLevel[] BY_VALUE = {ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX};

    private DistcompLevel(final String name, final int value) {
        super(name, value);
    }

    /**
     * Returns the level for a service log level from 0 to 6: a handler or logger set to it
     * passes the messages of that level and of all lower numbers.
     *
     * @throws IllegalArgumentException if the value is outside 0 to 6
     */
    public static Level getLevelFromValue(final int value) {
        if (value < 0 || value >= BY_VALUE.length) {
            throw new IllegalArgumentException("Log level must be between 0 and " + (BY_VALUE.length - 1) + ": " + value);
        }
        // Example: 2 gives TWO (800), which passes records at ZERO (1000), ONE (900) and TWO
        // (800).
        return BY_VALUE[value];
    }
}

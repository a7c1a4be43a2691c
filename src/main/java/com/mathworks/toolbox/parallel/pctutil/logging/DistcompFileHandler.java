/*
 * Opens a log file through FileHandler and sets it to write plain text records, filtered by a
 * service log level.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/**
 * Writes log records to a file, one line per record, at a service log level from 0 to 6.
 */
public class DistcompFileHandler extends FileHandler {

    /**
     * @param pattern the log file name (a {@link FileHandler} pattern)
     * @param append true to add to an existing file
     * @param logLevel the service log level from 0 to 6
     */
    public DistcompFileHandler(final String pattern, final boolean append, final int logLevel)
            throws IOException {
        super(pattern, append);
        // Replaces the XML formatter that FileHandler uses by default.
        setFormatter(new SimpleFormatter());
        // A level outside 0 to 6 makes getLevelFromValue throw IllegalArgumentException.
        setLevel(DistcompLevel.getLevelFromValue(logLevel));
    }
}

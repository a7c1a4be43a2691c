/*
 * Both methods end in Runtime.addShutdownHook, so the hook thread runs when the JVM shuts down.
 * The second method looks up the current runtime through MatlabMCRFactory and passes it to the
 * first.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;

/**
 * Runs threads when a language runtime shuts down. A runtime of this process shuts down with
 * the process.
 */
public final class MCRShutdownHandler {

    private MCRShutdownHandler() {
    }

    public static void addShutdownHook(final MatlabMCR mcr, final Thread hook) {
        // Runtime rejects a thread that is already registered or already started.
        Runtime.getRuntime().addShutdownHook(hook);
    }

    public static void addShutdownHookForCurrentMCR(final Thread hook) {
        addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), hook);
    }
}

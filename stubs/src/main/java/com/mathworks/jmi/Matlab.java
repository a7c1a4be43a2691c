/*
 * Stand-in for the host's engine (the language interpreter), which is not here. Each function call
 * is printed and answered with nothing, except for the few host functions whose answer the code
 * cannot go on without: the user's work folder and the connector's start; a run of a file stops
 * where the debugger services stand-in says. Quit listeners run when the process ends.
 */
package com.mathworks.jmi;

import com.mathworks.mlservices.MatlabDebugServices;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Arrays;

public final class Matlab {
    /** What the engine waits for after a statement: its prompts. */
    public static final int BASE_PROMPT = 0;
    public static final int NO_PROMPT = 1;
    public static final int INCOMPLETE_BLOCK_PROMPT = 2;
    /** The execution status of a statement that failed. */
    public static final int EXECUTION_ERROR = 1;

    public Matlab() {
    }

    /** Interrupts what the engine runs (Ctrl+C). */
    public void interrupt() {
        MatlabMCRFactory.getForCurrentMCR().interrupt();
    }

    /** Calls the function on the engine's thread and tells the listener its result. */
    public void feval(final String function, final Object[] args, final int nargout, final MatlabListener listener) {
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                final Object result = mtFeval(function, args, nargout);
                if (listener != null) {
                    listener.matlabEvent(result);
                }
                return result;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
            }
        }.start();
    }

    /**
     * A statement's raw status packs the prompt waited for, the code block status and the
     * execution status, one byte each.
     */
    public static int rawStatus(final int inputRequester, final int executionStatus, final int codeBlockStatus) {
        return inputRequester | (codeBlockStatus << 8) | (executionStatus << 16);
    }

    public static int getInputRequester(final int rawStatus) {
        return rawStatus & 0xff;
    }

    public static int getCodeBlockStatus(final int rawStatus) {
        return (rawStatus >> 8) & 0xff;
    }

    public static int getExecutionStatus(final int rawStatus) {
        return (rawStatus >> 16) & 0xff;
    }

    /**
     * The install folder: the system property matlabroot, else the matlabroot folder that ships
     * on the class path with the project's resources.
     */
    public static String matlabRoot() {
        final String root = System.getProperty("matlabroot");
        if (root != null) {
            return root;
        }
        try {
            return new File(Matlab.class.getResource("/matlabroot").toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object mtFeval(String function, Object[] args, int nargout) throws Exception {
        log(function + Arrays.deepToString(args));
        switch (function) {
            case "userpath":
                return userWorkFolder();
            case "system_dependent":
                return "getuserworkfolder".equals(args[0]) ? userWorkFolder() : null;
            case "run":
                MatlabDebugServices.run(new File((String) args[0]));
                return null;
            case "connector.ensureServiceOn":
                // The connector's description; its fourth field of the first entry is the port.
                return new Object[]{Boolean.TRUE, new Object[]{new Object[]{"localhost", "http", "",
                    System.getProperty("connector.port", "31415")}}};
            default:
                return null;
        }
    }

    /** A call whose output goes to the command window: answered as mtFeval answers it. */
    public static Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        return mtFeval(function, args, nargout);
    }

    /** Evaluates the statement; the observer gets its status. */
    public void eval(String command, CompletionObserver observer) {
        MatlabMCRFactory.getForCurrentMCR().eval(command, observer);
    }

    /** Runs the work on the engine thread once the engine is ready. */
    public static void whenMatlabReady(Runnable work) {
        MatlabMCRFactory.getForCurrentMCR().whenMatlabReady(work);
    }

    /** Runs the work on the engine thread once the engine is idle. */
    public static void whenMatlabIdle(Runnable work) {
        MatlabMCRFactory.getForCurrentMCR().whenMatlabIdle(work);
    }

    /** The engine stand-in is there to take calls. */
    public static boolean isMatlabAvailable() {
        return true;
    }

    public static void registerQuitListener(final Runnable listener) {
        Runtime.getRuntime().addShutdownHook(new Thread(listener, "MATLAB quit listener"));
    }

    /** The user's work folder: Documents/MATLAB under the home folder. */
    private static String userWorkFolder() {
        return Paths.get(System.getProperty("user.home"), "Documents", "MATLAB").toString();
    }

    /** Shows what the engine was asked to do. */
    public static void log(String call) {
        System.out.println("[engine] " + call);
    }
}

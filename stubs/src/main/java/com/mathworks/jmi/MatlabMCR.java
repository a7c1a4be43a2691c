/*
 * Stand-in for the host's handle on the running language runtime of this process: the engine is
 * not here, so a command is shown (dbcont ends a debugger stop). Evaluations run on the engine's
 * request queue (the mvm stand-in); their text goes to the lab command window when one is set up,
 * else to the console, and to the observer of an eval. Work for the engine's thread runs on the engine stand-in's thread, after
 * the requests queued before it (so the engine is ready and idle when it runs); a function call
 * is answered as the engine stand-in answers it.
 */
package com.mathworks.jmi;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MatlabMCR {
    /** Waits for the evaluations in turn and tells their observers. */
    private static final ExecutorService COMPLETIONS = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "engine completions");
        t.setDaemon(true);
        return t;
    });

    public void evalNoOutput(String command) {
        Matlab.log("eval " + command);
        if ("dbcont".equals(command)) {
            MatlabDebugServices.dbcont();
        }
    }

    /**
     * The observer gets the status once the command has run (at the prompt, and an error if it
     * failed) and the text that the command wrote to its output.
     */
    public void eval(final String command, final CompletionObserver observer) {
        final Writer commandWindow = commandWindow(NativeMatlab.getLabOut());
        final StringWriter printed = new StringWriter();
        final Writer output = new Writer() {
            @Override
            public void write(final char[] text, final int offset, final int length) throws IOException {
                printed.write(text, offset, length);
                commandWindow.write(text, offset, length);
            }

            @Override
            public void flush() throws IOException {
                commandWindow.flush();
            }

            @Override
            public void close() {
            }
        };
        final FutureResult<Object> result = MvmFactory.getCurrentMVM().eval(command, output, commandWindow(NativeMatlab.getLabErr()));
        COMPLETIONS.execute(() -> {
            int status = Matlab.BASE_PROMPT;
            try {
                result.get();
            } catch (ExecutionException e) {
                status = Matlab.rawStatus(Matlab.BASE_PROMPT, Matlab.EXECUTION_ERROR, 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            observer.completed(status, printed.toString());
        });
    }

    public void whenMatlabReady(Runnable work) {
        MvmContext.get().getExecutor().execute(work);
    }

    public void whenMatlabIdle(Runnable work) {
        MvmContext.get().getExecutor().execute(work);
    }

    /** The command window's size in characters: width, then height. */
    private static volatile double[] sCommandWindowSize = {80, 24};

    public void setWindowSize(int height, int width) {
        Matlab.log("command window size " + height + " x " + width);
        sCommandWindowSize = new double[]{width, height};
    }

    /** A property of a graphics object: the root's (0) command window size is the one the engine has. */
    public static Object mtGet(double handle, String property) {
        if (handle == 0 && "CommandWindowSize".equals(property)) {
            return sCommandWindowSize.clone();
        }
        throw new IllegalArgumentException("There is no " + property + " property on the object " + handle + ".");
    }

    /** The observer gets the prompt status and the answer, or an execution error and the error's message. */
    public void feval(final String function, final Object[] args, final CompletionObserver observer) {
        feval(function, args, 1, observer);
    }

    public void feval(final String function, final Object[] args, final int nargout, final CompletionObserver observer) {
        whenMatlabReady(() -> {
            try {
                observer.completed(Matlab.BASE_PROMPT, Matlab.mtFeval(function, args, nargout));
            } catch (Exception e) {
                observer.completed(Matlab.rawStatus(Matlab.BASE_PROMPT, Matlab.EXECUTION_ERROR, 0), e.getMessage());
            }
        });
    }

    public void evalConsoleOutput(final String command) {
        MvmFactory.getCurrentMVM().eval(command, commandWindow(NativeMatlab.getLabOut()),
                                        commandWindow(NativeMatlab.getLabErr()));
    }

    public void fevalNoOutput(final String function, final Object[] args) {
        Matlab.log(function + Arrays.deepToString(args));
        MvmFactory.getCurrentMVM().getExecutor().submit(new MatlabFevalRequest(function, 0, args));
    }

    /** Interrupts the running statement: the stand-in's statements run at once, so it shows the call. */
    public void interrupt() {
        Matlab.log("interrupt");
    }

    private static Writer commandWindow(final Writer labWindow) {
        return labWindow != null ? labWindow : new PrintWriter(System.out, true);
    }

    /** Calls the function with its output to the command window. */
    public Object mtFevalConsoleOutput(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }
}

/*
 * Stand-in for the host engine's request queue. Requests run one at a time on the engine
 * thread, which keeps the process alive while it has work and ends after two idle seconds. The
 * stand-in holds no language engine: a call to a function writes the call to the request's
 * output writer (an array element by element, a byte buffer as the text it holds) and returns no
 * value; a function name that is not a valid name fails as undefined. The toolbox's clear function
 * (distcomp.clearFunction) asks the object it is given for the names to clear, and shows the
 * clear. A composite's value (spmdlang.remoteStore) is kept under the key returned, handed back
 * by spmdlang.remoteRetrieval, and dropped when its key comes back as cleared.
 */
package com.mathworks.mvm.exec;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class MatlabExecutor {

    private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)*");
    private static final String CLEAR_FUNCTION = "distcomp.clearFunction";
    private static final String STORE_FUNCTION = "spmdlang.remoteStore";
    private static final String RETRIEVE_FUNCTION = "spmdlang.remoteRetrieval";
    /** The composites' values that this engine keeps, by key. */
    private static final Map<Long, byte[][]> STORED = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_KEY = new AtomicLong();

    private final ThreadPoolExecutor fEngineThread = new ThreadPoolExecutor(
            1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            r -> new Thread(r, "MATLAB engine"));

    public MatlabExecutor() {
        fEngineThread.allowCoreThreadTimeOut(true);
        fEngineThread.prestartCoreThread();
    }

    public FutureFevalResult submit(final MatlabFevalRequest request) {
        return new FutureFevalResult(run(request));
    }

    /** Cancels the pending requests and interrupts the running one. */
    public void shutdown() {
        for (final Runnable pending : fEngineThread.shutdownNow()) {
            ((FutureTask<?>) pending).cancel(false);
        }
    }

    /** An eval is a call to the function eval with the command. */
    public FutureEvalResult submit(final MatlabEvalRequest request) {
        return new FutureEvalResult(run(new MatlabFevalRequest("eval", 0, request.getOutputWriter(), request.getErrorWriter(),
                request.getCommand())));
    }

    /** Runs the work on the engine thread once the requests queued before it are done. */
    public void execute(final Runnable work) {
        fEngineThread.execute(work);
    }

    private FutureTask<Object> run(final MatlabFevalRequest request) {
        final FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Object call() throws MvmException, IOException {
                return evaluate(request);
            }
        });
        fEngineThread.execute(task);
        return task;
    }

    private static Object evaluate(final MatlabFevalRequest request) throws MvmException, IOException {
        final String function = request.getFunction();
        if (function == null || !FUNCTION_NAME.matcher(function).matches()) {
            final String message = "Undefined function '" + function + "'.";
            write(request.getErrorWriter(), message);
            throw new MvmException(message, "MATLAB:UndefinedFunction");
        }
        if (CLEAR_FUNCTION.equals(function)) {
            return clear(request.getArguments()[0]);
        }
        final StringBuilder call = new StringBuilder(function).append('(');
        final Object[] arguments = request.getArguments();
        for (int i = 0; i < arguments.length; i++) {
            call.append(i == 0 ? "" : ", ").append(display(arguments[i]));
        }
        write(request.getOutputWriter(), call.append(')').toString());
        if (STORE_FUNCTION.equals(function) || RETRIEVE_FUNCTION.equals(function)) {
            dropCleared(arguments[1]);
        }
        if (STORE_FUNCTION.equals(function)) {
            final ByteBufferHandle[] buffers = (ByteBufferHandle[]) arguments[0];
            final byte[][] value = new byte[buffers.length][];
            for (int i = 0; i < buffers.length; i++) {
                value[i] = new byte[buffers[i].get().remaining()];
                buffers[i].get().duplicate().get(value[i]);
            }
            final long key = LAST_KEY.incrementAndGet();
            STORED.put(key, value);
            return key;
        } else if (RETRIEVE_FUNCTION.equals(function)) {
            final byte[][] value = STORED.get(arguments[0]);
            if (value == null) {
                throw new MvmException("No composite value under the key " + arguments[0] + ".", "MATLAB:spmdlang:remoteRetrieval");
            }
            final ByteBufferHandle[] buffers = new ByteBufferHandle[value.length];
            for (int i = 0; i < value.length; i++) {
                buffers[i] = ByteBufferHandle.wrap(value[i]);
            }
            return buffers;
        }
        return null;
    }

    /** Drops the values under the keys that the client cleared (null: none). */
    private static void dropCleared(final Object keysHolder) throws MvmException {
        if (keysHolder != null) {
            try {
                final Method array = keysHolder.getClass().getMethod("array");
                array.setAccessible(true);
                for (final long key : (long[]) array.invoke(keysHolder)) {
                    STORED.remove(key);
                }
            } catch (ReflectiveOperationException e) {
                throw new MvmException("Unable to get the keys to clear: " + e, "MATLAB:spmdlang:remoteClear");
            }
        }
    }

    private static Object clear(final Object namesSource) throws MvmException {
        try {
            final Method drain = namesSource.getClass().getMethod("drainArgumentsToBeCleared");
            drain.setAccessible(true);
            Matlab.log("clear " + String.join(" ", (String[]) drain.invoke(namesSource)));
            return null;
        } catch (ReflectiveOperationException e) {
            throw new MvmException("Unable to get the names to clear: " + e, "MATLAB:clear");
        }
    }

    private static String display(final Object argument) {
        if (argument instanceof String) {
            return "'" + argument + "'";
        } else if (argument instanceof Number || argument instanceof Boolean) {
            return argument.toString();
        } else if (argument instanceof ByteBufferHandle) {
            return "'" + StandardCharsets.UTF_8.decode(((ByteBufferHandle) argument).get().duplicate()) + "'";
        } else if (argument != null && argument.getClass().isArray()) {
            final StringJoiner elements = new StringJoiner(", ", "{", "}");
            for (int i = 0; i < Array.getLength(argument); i++) {
                elements.add(display(Array.get(argument, i)));
            }
            return elements.toString();
        }
        return argument == null ? "[]" : "<" + argument.getClass().getSimpleName() + ">";
    }

    private static void write(final Writer writer, final String line) throws IOException {
        writer.write(line + System.lineSeparator());
        writer.flush();
    }
}

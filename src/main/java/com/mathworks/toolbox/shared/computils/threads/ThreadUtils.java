package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.SwingUtilities;

public class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Builds an indented listing of the thread's stack, starting at the first frame whose text
     * begins with the WrappingExecutorService prefix and keeping every frame after it. If no frame
     * matches, the result is empty.
     */
    public static String generateStackTrace(Thread thread) {
        StackTraceElement[] elements = thread.getStackTrace();
        StringBuilder builder = new StringBuilder(0);
        boolean firstNonPlatform = false;
        for (StackTraceElement element : elements) {
            // Filter out the internals of the platform's thread creation and processing.
            if (firstNonPlatform || element.toString().startsWith(
                    "com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService.")) {
                // Once set, the flag stays true, so later frames are kept whatever class they
                // belong to.
                firstNonPlatform = true;
                builder.append("    "); //NON-NLS
                builder.append(element);
                builder.append("\\n"); //NON-NLS
            }
        }
        return builder.toString();
    }

    /**
     * Returns the first frame at index 2 or later whose class name does not end in
     * ".ProjectExceptionHandler". Returns null if every such frame is a handler frame or the stack
     * is shorter than three.
     */
    public static StackTraceElement getCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // first couple of elements aren't useful.  get caller's StackTraceElement
        StackTraceElement caller = null;
        int length = stack.length;
        // Starting at 2 skips the getStackTrace frame and this method's own frame.
        for (int i=2; i<length; i++) {
            if (!stack[i].getClassName().endsWith(".ProjectExceptionHandler")) {
                caller = stack[i];
                break;
            }
        }
        return caller;
    }

    /**
     * Gets the prefix of every EDT's name.
     */
    public static String getEDTThreadNamePrefix() {
        return "AWT-EventQueue-"; //NON-NLS
    }

    /**
     * Executes the given callable on the EDT and returns its result.  If already executing on the
     * EDT, runs it immediately.
     */
    public static <T> T callOnEDT(Callable<T> callable)
        throws InterruptedException, ExecutionException {
        // Any exception the callable throws is kept in the future and rethrown by get as an
        // ExecutionException.
        final RunnableFuture<T> future = new FutureTask<T>(callable);
        // Running inline on the EDT is required. Queuing the task and then blocking in get on the
        // EDT would wait forever.
        if (SwingUtilities.isEventDispatchThread()) {
            future.run();
        } else {
            SwingUtilities.invokeLater(future);
        }
        return future.get();
    }

    /**
     * Executes the given Runnable on the EDT without waiting for it.  If already executing on the
     * EDT, runs it immediately.
     */
    public static void callOnEDT(Runnable runnable) {
        // Exceptions thrown by the runnable are kept in this future and are not rethrown to the
        // caller.
        final RunnableFuture<?> future = new FutureTask<Object>(runnable, null);
        if (SwingUtilities.isEventDispatchThread()) {
            future.run();
        } else {
            SwingUtilities.invokeLater(future);
        }
    }
}

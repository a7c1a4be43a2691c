/*
 * Wraps ProcessHandle and Runtime to read process identifiers, test whether a process is alive,
 * and end the current JVM. The instance methods keep no state. terminateMATLAB is static and never
 * returns, because it ends in halt.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.util.Optional;

/**
 * Process identifiers and process control for this process and others on this machine.
 */
public final class ProcessManipulation {

    /**
     * @return the identifier of this process
     */
    public int getPID() {
        // pid() is a long, and the cast keeps only its low 32 bits.
        return (int) ProcessHandle.current().pid();
    }

    /**
     * @return the identifier of this process's parent, or 0 if it is not known
     */
    public int getParentPID() {
        final Optional<ProcessHandle> parent = ProcessHandle.current().parent();
        // parent() is empty when the parent has gone or cannot be found, and that case gives 0.
        return parent.isPresent() ? (int) parent.get().pid() : 0;
    }

    /**
     * @return true if a process with this identifier is running
     */
    public boolean isPIDAlive(final int pid) {
        // ProcessHandle.of is empty when no such process exists, so an absent process and an
        // exited one both give false.
        final Optional<ProcessHandle> process = ProcessHandle.of(pid);
        return process.isPresent() && process.get().isAlive();
    }

    /**
     * Kills this process at once, without running shutdown hooks.
     */
    public void sendSIGKILL() {
        Runtime.getRuntime().halt(137);
    }

    /**
     * Ends this process: prints the reason, runs the shutdown hooks for up to
     * {@code timeoutMillis}, and then halts.
     */
    public static void terminateMATLAB(final String reason, final long timeoutMillis) {
        System.err.println(reason);
        // System.exit runs on a daemon thread of its own because it blocks until the shutdown
        // hooks finish. The caller waits at most timeoutMillis and then halts, so hooks that hang
        // cannot keep the process alive. A timeout of 0 makes join wait without limit, as
        // Thread.join defines.
        final Thread exiter = new Thread(new Runnable() {
            @Override
            public void run() {
                System.exit(1);
            }
        }, "terminateMATLAB");
        exiter.setDaemon(true);
        exiter.start();
        try {
            exiter.join(timeoutMillis);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag. The halt below still runs at once.
            Thread.currentThread().interrupt();
        }
        Runtime.getRuntime().halt(1);
    }
}

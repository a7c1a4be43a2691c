/*
 * Client-side view over all labs of a session, used to send a command to each, count and list the
 * labs, and interrupt them through four variants, with or without an observer for the outcome.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.List;

/**
 * The labs of a session as the client sees them: commands are evaluated on all of them, and
 * their output and status come back to an observer.
 */
public interface Labs {
    /**
     * Evaluates the command on every lab; a command issued while the labs are busy runs after
     * the ones before it. The observer may be null.
     */
    void eval(String command, LabsCompletionObserver observer);

    int getNumLabs();

    List<ProcessInstance> getLabInstances();

    void interrupt();

    void interrupt(LabsCompletionObserver observer);

    void interruptAndRemovePendingCommands();

    void interruptAndRemovePendingCommands(LabsCompletionObserver observer);
}

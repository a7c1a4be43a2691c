/*
 * Command request to the remote execution service, carrying the argument list, the environment
 * variables and a flag for clearing the environment first. Each instance takes a fresh sequence
 * number when it is built. The output and exit replies carry that number so they can be matched to
 * this request.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the remote execution service to run a command, with environment variables set (after
 * clearing its environment where asked). The service answers with
 * {@link RemoteExecutionOutputMessage}s of the command's output and a final
 * {@link RemoteExecutionExitMessage} with its exit status.
 */
public final class RemoteExecutionCommandMessage extends RemoteExecutionMessage implements ObservableMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Drawn once, at construction, from the shared generator. Replies name this value as their
     * original sequence number.
     */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
    private final List<String> fCommand;
    private final LinkedHashMap<String, String> fEnvironment;
    private final boolean fClearEnvironment;

    public RemoteExecutionCommandMessage(final List<String> command, final Map<String, String> environment,
                                         final boolean clearEnvironment) {
        // The list and map are copied, so later changes by the caller do not alter a built
        // message. Passing null for either throws a NullPointerException.
        fCommand = new ArrayList<String>(command);
        // The LinkedHashMap keeps the caller's iteration order for the variables.
        fEnvironment = new LinkedHashMap<String, String>(environment);
        fClearEnvironment = clearEnvironment;
    }

    @Override
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public List<String> getCommand() {
        // Returns the message's own copy rather than a new one.
        return fCommand;
    }

    public Map<String, String> getEnvironment() {
        return fEnvironment;
    }

    public boolean clearEnvironment() {
        return fClearEnvironment;
    }

    @Override
    public String toString() {
        // Shows only the sequence number and the command; the environment is left out.
        return "RemoteExecutionCommandMessage " + fSequenceNumber + " " + fCommand;
    }
}

package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.remote.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the Windows Remote Execution Service to run a command line in the given environment. The
 * service answers with one {@link Result}: the exit status and the output of the command.
 */
public final class RemoteExecutionCommandMessage extends RemoteExecutionMessage implements ObservableMessage {

    private static final long serialVersionUID = 1L;

    private final List<String> fCommand;
    private final Environment fEnvironment;

    /**
     * @param command the words of the command line
     * @param environment the variables to set for the command, or null for the service's own
     */
    public RemoteExecutionCommandMessage(final List<String> command, final Environment environment) {
        super(ObservableMessage.SequenceGenerator.nextID());
        fCommand = Collections.unmodifiableList(new ArrayList<String>(command));
        fEnvironment = environment;
    }

    @Override
    public long getSequenceNumber() {
        return getCommandSequenceNumber();
    }

    public List<String> getCommand() {
        return fCommand;
    }

    public Environment getEnvironment() {
        return fEnvironment;
    }

    @Override
    public String toString() {
        return "RemoteExecutionCommandMessage{" + getSequenceNumber() + ": " + fCommand + ", environment " + fEnvironment + "}";
    }

    /**
     * The service's answer to a command: how it ended and what it wrote.
     */
    public static final class Result extends DefaultFinalReturnMessage {

        private static final long serialVersionUID = 1L;

        private final int fExitStatus;
        private final byte[] fOutput;
        private final byte[] fError;

        public Result(final long originalSequenceNumber, final int exitStatus, final byte[] output, final byte[] error) {
            super(originalSequenceNumber);
            fExitStatus = exitStatus;
            fOutput = output.clone();
            fError = error.clone();
        }

        public int getExitStatus() {
            return fExitStatus;
        }

        public byte[] getOutput() {
            return fOutput.clone();
        }

        public byte[] getError() {
            return fError.clone();
        }
    }
}

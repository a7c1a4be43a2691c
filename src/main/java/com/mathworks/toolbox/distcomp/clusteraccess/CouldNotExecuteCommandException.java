package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Represents an error that occurred while executing a command.
 * This is a parent Exception, with a message varying depending on the type
 * of command that is executed.
 */
public abstract class CouldNotExecuteCommandException extends RemoteMachineException {

    /** The command that could not be executed */
    private String fRemoteCommand;

    /** The cause */
    private Throwable fCause;
    
    /**
     * Creates a new {@code CouldNotExecuteCommandException}.
     * 
     * @param remoteCommand The command that could not be executed.
     * @param cause The cause
     */
    CouldNotExecuteCommandException(final String remoteCommand,
                               final Throwable cause) {
        // The cause is kept both in the superclass and in fCause. getExceptionCause returns the
        // constructor argument.
        super(cause);
        fCause = cause;
        fRemoteCommand = remoteCommand;
    }
    
    /**
     * @return The command that could not be executed.
     */
    protected String getRemoteCommand() {
        // Subclasses use this to build their own message for the command type.
        return fRemoteCommand;
    }
    
    /**
     * Gets the cause of this exception.
     */
    protected Throwable getExceptionCause() {
        return fCause;
    }
}

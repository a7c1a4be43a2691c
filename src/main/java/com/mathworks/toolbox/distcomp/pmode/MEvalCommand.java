package com.mathworks.toolbox.distcomp.pmode;

/**
 * An MExecutor command that evaluates a command string.
 */
public class MEvalCommand extends MExecutorCommand {
    
    private static final long serialVersionUID = -8529103071944333323L;
    
    /**
     * Set once at construction and read by direct field access.
     */
    public final String fCommand;

    public MEvalCommand(final String command) {
        super();
        fCommand = command;
    }
}

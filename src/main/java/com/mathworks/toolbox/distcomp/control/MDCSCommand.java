package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;

/**
 * Base of all control commands. beforeRun and afterRun are optional hooks that MDCSCommandArray
 * forwards to each child. Retry timing is left to subclasses.
 */
public abstract class MDCSCommand extends RemoteCommand
    implements Command
{
    private static final long serialVersionUID = 1L;

    /**
     * Returns the description of this task which may be displayed to the User 
     * before the command is run.
     * @return description string
     */
    public abstract String getPreRunDescription();

    /**
     * Hook for work to be done before the command is run.
     * @throws Exception when there is an exception during setup
     */
    protected void beforeRun() throws Exception
    {
        // Do nothing
    }
    
    /**
     * Hook for work to be done after the command is run.
     * @throws Exception when there is an exception during teardown
     */
    protected void afterRun() throws Exception
    {
        // Do nothing
    }
    
    /**
     * Runs this command. Blocks until the command is completed.
     * @return {@link MDCSCommandResults} containing the results of
     *         running the command.
     */
    public abstract MDCSCommandResults run() throws Exception;


    
    /**
     * Returns how much time, in milliseconds, should be used when attempting
     * to contact the remote host.
     * @return the time, in milliseconds, to wait between all remote tries
     */
    public abstract int maxTimeForRemoteTries();

    /**
     * Returns the time between tries, in milliseconds, between each retry to
     * contact the remote host.
     * @return the time between tries
     */
    public abstract int timeBetweenTriesInMilliSeconds();
}

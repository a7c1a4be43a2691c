package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * FileMirrorControlExceptions are thrown by FileMirrorControls when exceptions occur during their core actions. This
 * class's hierarchy is leveraged to capture user facing messages in all locales.
 */
public abstract class FileMirrorControlException extends RemoteMachineException
{
    private int fJobId;
    
    /**
     * Holds the id of the job the failed operation was about.
     */
    FileMirrorControlException(int jobId)
    {
        fJobId = jobId;
    }
    
    /**
     * @return the job ID attempted to be mirrored when this exception occurred
     */
    protected String getJobIdAsString()
    {
        // For example, job id 42 gives "42", used to fill the localized messages.
        return Integer.toString(fJobId);
    }
}

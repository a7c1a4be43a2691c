package com.mathworks.toolbox.distcomp.workunit;

/**
 * Common superclass for WorkUnit exceptions caused by a general state error.  
 */
public abstract class WorkUnitStateException extends WorkUnitException
{
    /**
     * Construct a new exception.
     */
    public WorkUnitStateException()
    {}
    
    /**
     * Construct a new exception with a chained Throwable
     */
    public WorkUnitStateException(Throwable cause)
    {
        // Keeps the cause chained; the no-argument constructor leaves the cause unset.
        super(cause);
    }
}

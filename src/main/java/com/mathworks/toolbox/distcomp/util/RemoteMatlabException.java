package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.MvmCompileException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmInterruptedException;

import java.io.Serializable;

/**
 * This exception simply replaces the MvmException that can be thrown by MVM.getResult so that MVM
 * doesn't have to be on the client's classpath.
 */
public class RemoteMatlabException extends Exception implements Serializable
{

    /**
     * Current serial version id.
     */
    private static final long serialVersionUID = 8015367113931766269L;

    /**
     * Records which kind of MvmException was converted.
     */
    public enum Type
    {
        COMPILE,
        INTERRUPT,
        RUNTIME
    }

    private Type     fType;
    private String   fID;
    private StackTraceElement[] fOriginalStack;

    public Type getType()
    {
        return fType;
    }
    
    /**
     * Turn the MvmException into a RemoteMatlabException so that we can send it to the client without
     * putting MVM on the client's classpath.
     * 
     * @param exception
     */
    public RemoteMatlabException( MvmException exception )
    {
        // Only the message is copied. The MvmException is not kept as the cause, so deserialising
        // on the client needs no MVM classes.
        super( exception.getMessage() );

        // Set type
        if (exception instanceof MvmCompileException)
        {
            fType = Type.COMPILE;
        }
        else if (exception instanceof MvmInterruptedException)
        {
            fType = Type.INTERRUPT;
        }
        else
        {
            fType = Type.RUNTIME;
        }

        // Set stack and ID
        fID = exception.getID();
        // Kept so the client sees where the MVM error was raised, not where this wrapper was
        // built.
        fOriginalStack = exception.getStackTrace();
        
    }

    @Override
    public StackTraceElement[] getStackTrace()
    {
        // Returns the copied MVM stack instead of this exception's own.
        return fOriginalStack;
    }
    
    /**
     * Create the correct exception from MVM exceptions and pass everything else though
     * @param maybeMvmException
     * @return the wrapped exception if MvmException, otherwise the original exception
     */
    public static Exception maybeWrapMvmException(Exception maybeMvmException){
    	// Anything that is not an MvmException, including null, is returned unchanged.
    	if (maybeMvmException instanceof MvmException){
    		return new RemoteMatlabException((MvmException) maybeMvmException);
    	}
    	return maybeMvmException;
    }

}

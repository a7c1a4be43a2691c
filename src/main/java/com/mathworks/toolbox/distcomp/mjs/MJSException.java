/*
 * Checked base exception. Its public constructors mirror those of Exception, while the no-argument
 * form is open only to subclasses.
 */
package com.mathworks.toolbox.distcomp.mjs;

/**
 * MJSException Base exception class.
 */
public class MJSException extends Exception {
    
    /**
     * Protected, so only subclasses can create an instance without a message or cause.
     */
    protected MJSException() {
        super();
    }
    
    /**
     * Constructor with message to show to the user.
     */
    public MJSException(final String message) {
        super(message);
    }

    /**
     * Constructor with message to show to the user.
     */
    public MJSException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Constructor which mimics Throwable.
     */
    public MJSException(final Throwable cause) {
        super(cause);
    }
    
}

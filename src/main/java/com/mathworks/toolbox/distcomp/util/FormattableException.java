/*
 * Exception base class that keeps a resource key and format parameters and builds its message
 * through ResourceBundleUtilities instead of storing text. The plain Exception message is kept
 * aside as a default.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * 
 * Abstract superclass for exceptions that can be formatted by the  
 * generic resource bundle utilities.
 *
 */
public abstract class FormattableException extends Exception
        implements ResourceBundleUtilities.ResourceBundleMessenger {
    private static final long serialVersionUID = 4726769568149679848L;

    protected final Object fResourceKey;
    protected final Object[] fParams;

    public FormattableException(final Throwable cause,
                                final Object resourceKey,
                                final Object... params) {
        // Exception(Throwable) sets the detail message to cause.toString() when the cause is
        // non-null, and getDefaultMessage returns that text.
        super(cause);
        fResourceKey = resourceKey;
        // The varargs array is stored, and later returned by getParams, as is, without a copy.
        fParams = params;
    }

    protected FormattableException(final String message,
                                   final Throwable cause,
                                   final Object resourceKey,
                                   final Object... params) {
        super(message, cause);
        fResourceKey = resourceKey;
        fParams = params;
    }

    /**
     * Get the message for this exception as formatted by the resource
     * bundle utilities.
     *
     * @return message for the exception.
     */
    @Override
    public String getMessage() {
        // The message is resolved afresh on each call from this object's key and parameters.
        return ResourceBundleUtilities.getMessage(this);
    }

    // For the following methods see the interface docs.

    @Override
    public Object[] getParams() {
        return fParams;
    }

    @Override
    public Object getResourceKey() {
        return fResourceKey;
    }

    @Override
    public String getDefaultMessage() {
        return super.getMessage();
    }

    /**
     * Determines whether this exception has been marshalled from an old version
     * of the code, where the default message is still embedded in the object.
     *
     * @return true if a default message is part of this instance.
     */
    public boolean isMarshalledFromOldVersion() {
        return super.getMessage() != null;
    }
}

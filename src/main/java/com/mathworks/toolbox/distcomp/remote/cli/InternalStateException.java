package com.mathworks.toolbox.distcomp.remote.cli;

/**
 * An encapsulating internal error which is used for unfamiliar output.
 */
public abstract class InternalStateException
    extends RuntimeException {

    /**
     * Construct an empty instance.
     */
    public InternalStateException() {
    }

    /**
     * Construct an instance which contains the given message.
     * 
     * @param message the desired message.
     */
    public InternalStateException(final String message) {
        // Only this constructor adds the report-to-MathWorks prefix. The (message, cause)
        // constructor passes its message through unchanged.
        super("The following internal error occurred. " +
              "Please report this to MathWorks.\n" +
              "Message: " + message);
    }
    
    /**
     * Construct an instance which encapsulates the given Throwable and
     * the exact message from the encapsulated Throwable.
     * 
     * @param message the message to hold with this Throwable.
     * @param cause   the encapsulated Throwable.
     */
    public InternalStateException(final String message,
                                  final Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct an instance which encapsulates the given Throwable and
     * provides the exact message from the encapsulated Throwable.
     * 
     * @param cause   the encapsulated Throwable.
     */
    public InternalStateException(final Throwable cause) {
        // By Throwable's rules the message becomes cause.toString(), or null when the cause is
        // null.
        super(cause);
    }
}

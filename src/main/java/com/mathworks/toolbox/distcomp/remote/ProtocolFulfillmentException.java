package com.mathworks.toolbox.distcomp.remote;

/**
 * Exception thrown during {@link Protocol} operation caused by a failure to
 * obtain product of a {@link Command} being executed remotely.
 */
public abstract class ProtocolFulfillmentException extends FulfillmentException {
    /**
     * Creates a new ProtocolFulfillmentException.
     */
    public ProtocolFulfillmentException() {
    }
    
    /**
     * Creates a new ProtocolFulfillmentException associated with the given {@link Throwable}.
     * @param t the initial cause of the ProtocolFulfillmentException.
     */
    public ProtocolFulfillmentException(Throwable t) {
        super(t);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            // Comparing getClass() means instances of different concrete subclasses are never
            // equal, even with matching message and cause class.
            return sameProtocolFulfillmentExceptionAs((ProtocolFulfillmentException) obj);
        }
    }
    
    private boolean sameProtocolFulfillmentExceptionAs(ProtocolFulfillmentException e) {
        return sameRemoteExecutionExceptionAs(e);
    }
    
    @Override
    public int hashCode() {
        // Pairs with equals; the base hash covers the message text and the cause class.
        return super.hashCode();
    }
}

package com.mathworks.toolbox.distcomp.remote;

/**
 * Exception thrown during remote stream fulfillment.
 */
public abstract class RemoteStreamException extends FulfillmentException {
    /**
     * Creates a new RemoteStreamException.
     */
    public RemoteStreamException() {
        super();
    }
    
    /**
     * Creates a new RemoteStreamException associated with the given {@link Throwable}.
     * @param e The initial cause of the RemoteStreamException.
     */
    public RemoteStreamException(Throwable e) {
        super(e);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            // Comparing getClass() means different concrete subclasses are never equal, even with
            // matching message and cause class.
            return sameRemoteStreamExceptionAs((RemoteStreamException) obj);
        }
    }
    
    private boolean sameRemoteStreamExceptionAs(RemoteStreamException e) {
        return sameRemoteExecutionExceptionAs(e);   
    }
    
    @Override
    public int hashCode() {
        // Pairs with equals; the base hash covers the message text and the cause class.
        return super.hashCode();
    }
}

package com.mathworks.toolbox.distcomp.remote;

/**
 * Exception thrown during {@link Protocol} processing caused by a failure to
 * execute a shell command on a remote host, or otherwise initiate the remote
 * execution of a {@link Command}. 
 */
public abstract class ProtocolDispatchException extends DispatchException {
    /**
     * Creates a new ProtocolDispatchException.
     */
    public ProtocolDispatchException() {
    }
    
    /**
     * Creates a new ProtocolDispatchException associated with the given {@link Throwable}.
     * @param t The initial cause of the ProtocolDispatchException.
     */
    public ProtocolDispatchException(Throwable t) {
        super(t);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            // Comparing getClass() means two different concrete subclasses are never equal, even
            // when their message and cause class match.
            return sameProtocolDispatchExceptionAs((ProtocolDispatchException) obj);
        }
    }
    
    private boolean sameProtocolDispatchExceptionAs(ProtocolDispatchException e) {
        return sameRemoteExecutionExceptionAs(e);
    }
    
    @Override
    public int hashCode() {
        // Kept only to pair with equals; equal instances share the message and cause class, which
        // is all the base hash uses.
        return super.hashCode();
    }
}

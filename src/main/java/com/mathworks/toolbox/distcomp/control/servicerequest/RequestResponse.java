package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.io.Serializable;

/**
 * <p>A generic response to an executed request.</p>
 */
public class RequestResponse implements Serializable {
    /**
     * The fixed serial UID lets serialized responses still deserialize after recompilation, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -3122100486606960173L;

    /**
     * <code>true</code> if we were able to get an answer
     */
    private boolean fSuccess;

    /**
     * Throwable to use for some failure
     */
    private Throwable fThrowable;

    /**
     * <p>Constructs a generic response giving success status of request.</p>
     * 
     * @param success <code>true</code> if the <code>Request</code> was
     * successful, <code>false</code> otherwise.
     * @param throwable the fault which caused the failure
     */
    public RequestResponse(final boolean success, final Throwable throwable) {
        // Success is fixed at construction; only the throwable can change afterwards.
        this.setSuccess(success);
        this.setThrowable(throwable);
    }

    /**
     * <p>Returns <code>true</code> if the <code>Request</code> was
     * successful, <code>false</code> otherwise.</p>
     * 
     * @return <code>true</code> if the <code>Request</code> was successful,
     * <code>false</code> otherwise.
     */
    public boolean wasSuccessful() {
        return fSuccess;
    }
    
    /**
     * <p>Sets the success of the <code>Request</code>.</p>
     * 
     * @param success <code>true</code> if the <code>Request</code> was
     * successful, <code>false</code> otherwise.
     */
    private void setSuccess(final boolean success) {
        fSuccess = success;
    }

    /**
     * This is whatever was last passed to the constructor or setThrowable, and it may be null.
     */
    public Throwable getThrowable() {
        return fThrowable;
    }

    /**
     * The setter is public, so a caller can attach or replace the fault after construction without
     * changing the success flag.
     */
    public void setThrowable(final Throwable fThrowable) {
        this.fThrowable = fThrowable;
    }
}

package com.mathworks.toolbox.distcomp.cwo;

/**
 * <p>Interface used by F-eval on the matlab side to handle an errors.</p>
 */
public interface FevalErrorHandler {
    /**
     * <p>Handle an error in F-eval.</p>
     * 
     * @param message <code>String</code> message to be handle
     */
    public void handleError(final String message);
}

/*
 * A serializable response holding a function call's outcome: its result, of any type, and an error
 * flag.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to a {@link FevalRequestMessageDO}: what the function returned, or that it failed.
 */
public class FevalResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;

    // For more than one output, an array of them.
    private Object result;
    /**
     * Defaults to false, so a response whose flag was never set reads as a success.
     */
    private boolean error;

    public Object getResult() {
        return result;
    }

    public void setResult(final Object result) {
        this.result = result;
    }

    public boolean isError() {
        return error;
    }

    public void setError(final boolean error) {
        this.error = error;
    }
}

/*
 * Holds a request to call a function by file name, with its input arguments, output count and
 * timeout. The class is annotated as needing the interpreter and the path.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Request to call a function by file name with the given input arguments and number of outputs.
 *
 */
@Dependencies({DependencyTypes.INTERPRETER, DependencyTypes.PATH})
public class FevalRequestMessageDO extends AbstractComputeRequestMessageDO {

    // Fixed serial version for the serialized form.
    private static final long serialVersionUID = 1L;

    private String filename;
    // The setter stores the array reference itself, and the getter returns that same array, so
    // later changes to it show through.
    private Object[] argin;
    // Zero unless set.
    private int nargout;
    // Stays -1 until setTimeoutMs is called.
    private int timeoutMs = -1;

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public Object[] getArgin() {
        return this.argin;
    }

    public void setArgin(final Object[] argin) {
        this.argin = argin;
    }

    public int getNargout() {
        return this.nargout;
    }

    public void setNargout(final int nargout) {
        this.nargout = nargout;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}

/*
 * Request to evaluate a code string, with height, width and timeout as plain ints. Its
 * Dependencies annotation names PRE_MESSAGE, INTERPRETER and PATH. Equality and hash depend on its
 * four own fields only.
 */
package com.mathworks.matlabserver.internalservices.eval;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Message to evaluate code on the worker.
 */
@ExposeClass
@Dependencies({DependencyTypes.PRE_MESSAGE, DependencyTypes.INTERPRETER, DependencyTypes.PATH})
public class EvalRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;

    private String mcode;
    // height, width and timeout stay 0 when no setter is called, and nothing here checks their
    // ranges.
    private int height;
    private int width;
    private int timeout;

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EvalRequestMessageDO that = (EvalRequestMessageDO) o;

        // Inherited request fields are ignored, so two requests differing only in those are equal.
        if (mcode != null ? !mcode.equals(that.mcode) : that.mcode != null) return false;
        if (height != that.height) return false;
        if (width != that.width) return false;
        if (timeout != that.timeout) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination: with a null mcode, height 2, width 3 and timeout 4, the
        // hash is ((0*31+2)*31+3)*31+4 = 2019.
        int result = (mcode != null ? mcode.hashCode() : 0);
        result = 31 * result + height;
        result = 31 * result + width;
        result = 31 * result + timeout;
        return result;
    }
}

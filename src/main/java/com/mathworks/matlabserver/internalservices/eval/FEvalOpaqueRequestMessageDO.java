/*
 * Carries one request to call a named function on the worker with JSON text arguments, the number
 * of outputs wanted, a priority and a timeout in milliseconds. The name starts as an empty string
 * and the arguments as an empty array, so two fresh instances compare equal. equals and hashCode
 * use every field, comparing the argument array element by element.
 */
package com.mathworks.matlabserver.internalservices.eval;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

/**
 * Message to call a function on the worker; the arguments are JSON texts.
 */
@ExposeClass
@Dependencies({DependencyTypes.INTERPRETER, DependencyTypes.PATH})
public class FEvalOpaqueRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;

    private String function = "";
    // Starts as an empty array, not null. setArguments stores the reference it is given, so later
    // changes to that array show through getArguments and change equality and hash.
    private String[] arguments = new String[0];
    private int nargout;
    private int priority;
    private long timeoutMs;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String[] getArguments() {
        return arguments;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    public int getNargout() {
        return nargout;
    }

    public void setNargout(int nargout) {
        this.nargout = nargout;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FEvalOpaqueRequestMessageDO that = (FEvalOpaqueRequestMessageDO) o;

        if (function != null ? !function.equals(that.function) : that.function != null) return false;
        // Arrays.equals compares contents, so two requests holding separate arrays with the same
        // texts are equal, and two null arrays are equal too.
        if (!Arrays.equals(arguments, that.arguments)) return false;
        if (nargout != that.nargout) return false;
        if (priority != that.priority) return false;
        if (timeoutMs != that.timeoutMs) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (function != null ? function.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(arguments);
        result = 31 * result + nargout;
        result = 31 * result + priority;
        // Folds the 64-bit timeout into an int by XORing its high and low halves. For 5000 the
        // high half is zero, so it contributes 5000 unchanged.
        result = 31 * result + (int) (timeoutMs ^ (timeoutMs >>> 32));
        return result;
    }
}

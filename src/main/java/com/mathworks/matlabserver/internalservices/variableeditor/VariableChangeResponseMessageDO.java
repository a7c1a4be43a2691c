/*
 * Response data object reporting the outcome of a variable change: the variable's name, a success
 * flag and an error message text. All three feed equality and hash, and no inherited field does.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return whether a variable change succeeded.
 */
@ExposeClass
public class VariableChangeResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private String variableName;
    /**
     * Defaults to false, so a response whose flag is never set reads as a failure.
     */
    private boolean succeeded;
    /**
     * Nothing in the code ties this text to the flag; a message may come with success, and failure
     * may come without one.
     */
    private String errorMessage;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableChangeResponseMessageDO that = (VariableChangeResponseMessageDO) o;

        if (variableName != null ? !variableName.equals(that.variableName) : that.variableName != null) return false;
        if (succeeded != that.succeeded) return false;
        if (errorMessage != null ? !errorMessage.equals(that.errorMessage) : that.errorMessage != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (variableName != null ? variableName.hashCode() : 0);
        // A success flag contributes 1 and failure 0. With only succeeded true, the hash is
        // 31*(31*0+1)+0 = 31.
        result = 31 * result + (succeeded ? 1 : 0);
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        return result;
    }
}

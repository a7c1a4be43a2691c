/*
 * Carries the result of an evaluation back as a response message: the response text, an error
 * flag, a flag for clearing the command window and the kind of prompt that follows. The
 * no-argument constructor passes true and null to the AbstractResponseMessageDO constructor, so
 * every instance starts with those base settings, and callers then fill the fields through the
 * setters.
 */
package com.mathworks.matlabserver.internalservices.eval;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

@ExposeClass
@Dependencies({DependencyTypes.POST_MESSAGE,DependencyTypes.INTERPRETER,DependencyTypes.PATH})
public class EvalResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;

    // Prompt kinds are plain int codes 0 to 4 held in promptType, and setPromptType does not check
    // the range, so any int is accepted.
    public static final int BASE_PROMPT = 0;
    public static final int DEBUG_PROMPT = 1; //Paused at debug prompt
    public static final int KEYBOARD_PROMPT = 2;
    public static final int INPUT_PROMPT = 3;
    public static final int COMPLETING_BLOCK_PROMPT = 4;

    private String responseStr;
    private boolean isError;
    private boolean clearCommandWindow;
    // Stays BASE_PROMPT (0) until setPromptType is called.
    private int promptType = BASE_PROMPT;

    public EvalResponseMessageDO() {
        super(true,null);
    }

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public boolean getClearCommandWindow() {
        return clearCommandWindow;
    }

    public void setClearCommandWindow(boolean clc) {
        clearCommandWindow = clc;
    }

    public int getPromptType() {
        return promptType;
    }

    public void setPromptType(int promptType) {
        this.promptType = promptType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EvalResponseMessageDO that = (EvalResponseMessageDO) o;

        if (isError != that.isError) return false;
        if (promptType != that.promptType) return false;
        //noinspection RedundantIfStatement
        if (responseStr != null ? !responseStr.equals(that.responseStr) : that.responseStr != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals in the form 31 * result + field: a null
        // responseStr, isError true and promptType 2 give 0, then 1, then 33.
        int result = responseStr != null ? responseStr.hashCode() : 0;
        result = 31 * result + (isError ? 1 : 0);
        result = 31 * result + promptType;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("EvalResponseMessageDO{")
            .append("responseStr='").append(responseStr).append('\'')
            .append(", isError=").append(isError)
            .append(", promptType=").append(promptType)
            .append('}')
            .toString();
    }
}

/*
 * Request carrying the code to analyze as a string; equality and hash depend on that string alone.
 */
package com.mathworks.matlabserver.internalservices.codeanalyzer;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Message to check code with the code analyzer.
 */
@ExposeClass
public class CodeAnalyzerRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;

    private String matlabCode;

    public String getMatlabCode() {
        return matlabCode;
    }

    public void setMatlabCode(String matlabCode) {
        this.matlabCode = matlabCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CodeAnalyzerRequestMessageDO that = (CodeAnalyzerRequestMessageDO) o;

        // Inherited request fields are ignored, so two requests with the same code are equal; two
        // null codes also count as equal.
        if (matlabCode != null ? !matlabCode.equals(that.matlabCode) : that.matlabCode != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null code hashes to 0, consistent with equals treating two nulls as equal.
        int result = (matlabCode != null ? matlabCode.hashCode() : 0);
        return result;
    }
}

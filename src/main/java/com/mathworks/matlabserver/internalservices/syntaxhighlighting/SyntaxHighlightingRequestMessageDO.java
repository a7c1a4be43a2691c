/*
 * Request message carrying a piece of MATLAB code, with equality and hashing based on that code
 * alone, so state held by the superclass plays no part in either.
 */
package com.mathworks.matlabserver.internalservices.syntaxhighlighting;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
public class SyntaxHighlightingRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1l;

    private String matlabCode;

    public void setMatlabCode(String code) {
        // A null argument is stored as an empty string, so setting null and setting "" give equal
        // requests; the field itself stays null until this setter is first called.
        this.matlabCode = code == null ? "" : code;
    }

    public String getMatlabCode() {
        return matlabCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyntaxHighlightingRequestMessageDO that = (SyntaxHighlightingRequestMessageDO) o;

        if (matlabCode != null ? !matlabCode.equals(that.matlabCode) : that.matlabCode != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return matlabCode != null ? matlabCode.hashCode() : 0;
    }
}

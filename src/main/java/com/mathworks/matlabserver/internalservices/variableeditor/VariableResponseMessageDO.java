/*
 * Response message holding two arrays, metadata entries and content entries, each set
 * independently; equality and hashing use only these two arrays, not inherited response state.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class VariableResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;

    private VariableMetaInfoDO[] variableMetaInfo;
    private VariableContentDO[] variableContent;

    public VariableResponseMessageDO() {
        super(true, null);
    }
    
    public VariableMetaInfoDO[] getVariableMetaInfo() {
        return variableMetaInfo;
    }

    public void setVariableMetaInfo(VariableMetaInfoDO[] variableMetaInfo) {
        this.variableMetaInfo = variableMetaInfo;
    }

    public VariableContentDO[] getVariableContent() {
        return variableContent;
    }

    public void setVariableContent(VariableContentDO[] variableContent) {
        this.variableContent = variableContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableResponseMessageDO that = (VariableResponseMessageDO) o;

        // Arrays.equals treats two null arrays as equal and otherwise needs the same length and
        // pairwise equal elements.
        if (!Arrays.equals(variableMetaInfo, that.variableMetaInfo)) return false;
        if (!Arrays.equals(variableContent, that.variableContent)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null metadata array contributes 0, and a null content array skips the multiply
        // entirely, so with metadata M and no content the hash is just Arrays.hashCode(M), while
        // empty content gives 31 times that plus 1.
        int result = variableMetaInfo != null ? Arrays.hashCode(variableMetaInfo) : 0;
        if (variableContent != null) {
            result = 31 * result + Arrays.hashCode(variableContent);
        }
        return result;
    }
}

/*
 * Response that carries an array of variable descriptions for a workspace. Equality and hashing
 * compare only that array, element by element, and ignore any state held in the superclass.
 */
package com.mathworks.matlabserver.internalservices.workspace;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class WorkspaceResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;
    private VariableInfoDO[] variableInfo;

    public WorkspaceResponseMessageDO() {
        super(true, null);
    }

    public VariableInfoDO[] getVariableInfo() {
        return this.variableInfo;
    }

    public void setVariableInfo(VariableInfoDO[] variableInfo) {
        this.variableInfo = variableInfo;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            WorkspaceResponseMessageDO that = (WorkspaceResponseMessageDO)o;
            if(!Arrays.equals(this.variableInfo, that.variableInfo)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Arrays.hashCode already returns 0 for null, so the guard keeps the same result. Equal
        // arrays give equal hashes, which stays consistent with equals.
        return this.variableInfo != null?Arrays.hashCode(this.variableInfo):0;
    }
}

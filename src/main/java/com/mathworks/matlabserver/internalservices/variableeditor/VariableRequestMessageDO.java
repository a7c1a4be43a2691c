/*
 * Carries an array of variable names as a compute request message, with equality, hashing and a
 * readable string built from that array alone. The array is held by reference, so equals, hashCode
 * and toString always reflect its current contents, and state inherited from the superclass plays
 * no part in any of them.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

@ExposeClass
@Dependencies({DependencyTypes.INTERPRETER, DependencyTypes.PATH})
public class VariableRequestMessageDO extends AbstractComputeRequestMessageDO
{
    private static final long serialVersionUID = 1L;

    private String[] variableNames;

    public String[] getVariableNames()
    {
        return variableNames;
    }

    // Stores the caller's array itself, not a copy, so later edits to that array change this
    // message.
    public void setVariableNames(String[] variableNames)
    {
        this.variableNames = variableNames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableRequestMessageDO that = (VariableRequestMessageDO) o;

        return Arrays.equals(variableNames, that.variableNames);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(variableNames);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("VariableRequestMessageDO");
        sb.append("{variableNames=").append(Arrays.toString(variableNames));
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Request message carrying the partial text to complete, marked with the interpreter dependency
 * annotation; equals and hashCode use only that string, so superclass state is ignored by both.
 */
package com.mathworks.matlabserver.internalservices.tabcompletion;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
@Dependencies(DependencyTypes.INTERPRETER)
public class TabCompletionRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1l;
    private String partialString;

    public String getPartialString() {
        return partialString;
    }

    /**
     * Null is stored unchanged here; equals then treats it as its own value, equal only to another
     * null, and hashCode maps it to 0.
     */
    public void setPartialString(final String partialString) {
        this.partialString = partialString;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabCompletionRequestMessageDO that = (TabCompletionRequestMessageDO) o;

        if (partialString != null ? !partialString.equals(that.partialString) : that.partialString != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return partialString != null ? partialString.hashCode() : 0;
    }
}

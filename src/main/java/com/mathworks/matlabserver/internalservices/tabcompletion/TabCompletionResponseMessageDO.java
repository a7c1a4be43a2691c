/*
 * Response message returning the partial string that was completed, the array of candidate
 * completions and an optional fault. The fault getter and setter are overridden to use this
 * class's own field, so equals and hashCode cover the fault together with the string and the
 * array, which is compared by content.
 */
package com.mathworks.matlabserver.internalservices.tabcompletion;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class TabCompletionResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1l;

    private MessageFaultDO fault;
    private String partialString;
    private String[] completions;

    @Override
    public MessageFaultDO getFault() {
        return fault;
    }

    @Override
    public void setFault(final MessageFaultDO fault) {
        this.fault = fault;
    }

    public String getPartialString() {
        return partialString;
    }

    public void setPartialString(final String partialString) {
        this.partialString = partialString;
    }

    public String[] getCompletions() {
        return completions;
    }

    public void setCompletions(final String[] completions) {
        this.completions = completions;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabCompletionResponseMessageDO that = (TabCompletionResponseMessageDO) o;

        // Arrays.equals compares the completions element by element with each string's equals, and
        // two null arrays count as equal.
        if (!Arrays.equals(completions, that.completions)) return false;
        if (fault != null ? !fault.equals(that.fault) : that.fault != null) return false;
        if (partialString != null ? !partialString.equals(that.partialString) : that.partialString != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The fault, partial string and completions hashes are combined with factor 31; if all
        // three are null each step yields 0 and the result is 0.
        int result = fault != null ? fault.hashCode() : 0;
        result = 31 * result + (partialString != null ? partialString.hashCode() : 0);
        result = 31 * result + (completions != null ? Arrays.hashCode(completions) : 0);
        return result;
    }
}

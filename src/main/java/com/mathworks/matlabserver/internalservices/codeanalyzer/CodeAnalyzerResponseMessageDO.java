/*
 * Response message that carries a list of CodeAnalyzerMessage entries; equality and hash depend
 * only on that list.
 */
package com.mathworks.matlabserver.internalservices.codeanalyzer;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.List;

@ExposeClass
public class CodeAnalyzerResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * The setter stores the caller's list and the getter hands back that same list, so later
     * changes made through either reference show up in this object.
     */
    private List<CodeAnalyzerMessage> messages;

    public CodeAnalyzerResponseMessageDO() { }

    public void setMessages(List<CodeAnalyzerMessage> messages) {
        this.messages = messages;
    }

    public List<CodeAnalyzerMessage> getMessages() {
        return messages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CodeAnalyzerResponseMessageDO that = (CodeAnalyzerResponseMessageDO) o;

        // Uses List.equals, so two responses with the same messages in a different order are
        // unequal.
        if (messages != null ? !messages.equals(that.messages) : that.messages != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return messages != null ? messages.hashCode() : 0;
    }
}

/*
 * Base for responses that holds an update flag and a list of faults, and exposes the first fault
 * as the single fault that MLSResponseMessage asks for. The add and set methods keep null entries
 * out of the list. setMessageFaults and addFaults remove nulls from the list the caller passes in,
 * so that list is changed as well.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This abstract class already implements the following
 * __isUpdate__: a public method to get the isUpdate variable
 * __setUpdate__: a public method to set the isUpdate variable
 */
@ExposeClass
public abstract class AbstractResponseMessageDO extends AbstractMessageDO implements MLSResponseMessage {
    
    @ExcludeField
    private boolean isUpdate;
    /**
     * Starts empty and never becomes null, because setMessageFaults ignores a null argument;
     * getFault depends on this when it calls size.
     */
    private List<MessageFaultDO> messageFaults = new ArrayList<MessageFaultDO>();
        
    public AbstractResponseMessageDO(boolean isUpdate, MessageFaultDO messageFault) {
        this.isUpdate = isUpdate;
        if (messageFault != null) {
            messageFaults.add(messageFault);
        }
    }
    
    /**
     * Parameterless constructor, e.g. for creating the response during deserialization.
     */
    public AbstractResponseMessageDO() {}
    
    @Override
    public boolean isUpdate() {
        return isUpdate;
    }
    
    @Override
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
    
    /**
     * Returns the internal list itself, so a caller's changes alter this response's faults.
     */
    public List<MessageFaultDO> getMessageFaults() {
        return messageFaults;
    }

    public void setMessageFaults(List<MessageFaultDO> messageFaults) {
        if (messageFaults != null) {
            // Removing a singleton null list deletes every null entry. The caller's list is then
            // adopted as the internal list, not copied.
            messageFaults.removeAll(Collections.singletonList(null));
            this.messageFaults = messageFaults;
        }
    }

    @Override
    public MessageFaultDO getFault()
    {
        // The first fault wins. With faults [A, B] this returns A; with an empty list it returns
        // null.
        return (messageFaults.size() > 0 ? messageFaults.get(0) : null);
    }
    
    public void addFault(MessageFaultDO messageFault) {
        if (messageFault != null) {
            messageFaults.add(messageFault);
        }
    }
    
    public void addFaults(List<MessageFaultDO> messageFaults) {
        if (messageFaults != null) {
            // Nulls are stripped from the caller's list before its entries are appended after the
            // existing faults.
            messageFaults.removeAll(Collections.singletonList(null));
            this.messageFaults.addAll(messageFaults);
        }
    }
    
    @Override
    public void setFault(MessageFaultDO messageFault)
    {
        // Replaces all faults. setFault(null) leaves the list empty, so getFault then returns
        // null.
        this.messageFaults.clear();
        if (messageFault != null) {
            messageFaults.add(messageFault);
        }
    }
}

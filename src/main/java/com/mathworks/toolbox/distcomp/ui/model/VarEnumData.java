/*
 * Pairs a MATLAB function name with message keys, kept in the order the given collection iterated
 * them.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class VarEnumData {
    private final String fMatlabFunctionName;
    private final Collection<String> fMessageKeys;
    
    public VarEnumData(String matlabFunctionName, Collection<String> messageKeys) {
        fMatlabFunctionName = matlabFunctionName;
        // Copies the keys, so later changes to the caller's collection do not show here; a null
        // collection throws NullPointerException.
        fMessageKeys = new ArrayList<String>(messageKeys); 
    }
    
    public String getMatlabFunctionName() {
        return fMatlabFunctionName;
    }
    
    public Iterator<String> getMessageKeysIterator() {
        return fMessageKeys.iterator();
    }
}

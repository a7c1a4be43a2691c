/*
 * Reports a dispatch failure for parameters that lack values, turning their persistent keys into
 * one comma-separated list inside a remote.RequiredParameterMissing message built once at
 * construction. Two instances are equal only when they are the same class and have equal parameter
 * sets, and the base checks on message text and cause class also pass; hashCode combines the same
 * parts.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.util.Iterator;
import java.util.Set;

/**
 * Exception thrown upon validating a {@link ParameterMap} if some parameters
 * are missing required values.
 */
public final class RequiredParameterMissingException extends DispatchException {
    // Cached values.
    private final Set<Parameter<?>> fMissingParameters;
    private final BaseMsgID fBaseMsgID;
    
    public RequiredParameterMissingException(Set<Parameter<?>> missingParameters) {
        fMissingParameters = missingParameters;
        fBaseMsgID = new remote.RequiredParameterMissing(createMessage(fMissingParameters));
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    /**
     * Keys follow the set's iteration order, and the separator goes only between items: keys A, B,
     * C give "A, B, C", one key gives "A", and an empty set gives no text.
     */
    private static String createMessage(Set<Parameter<?>> missingParameters) {
        StringBuilder sb = new StringBuilder();
        Iterator<Parameter<?>> paramIterator = missingParameters.iterator();
        while (paramIterator.hasNext()) {
            Parameter<?> next = paramIterator.next();
            sb.append(next.getPersistentKey().toString());
            if (paramIterator.hasNext()) {
                sb.append(", ");
            }
        }
        
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            return sameRequiredParameterMissingExceptionAs((RequiredParameterMissingException) obj);
        }
    }
    
    private boolean sameRequiredParameterMissingExceptionAs(RequiredParameterMissingException e) {
        if (!fMissingParameters.equals(e.fMissingParameters)) {
            return false;
        }
        
        return sameRemoteExecutionExceptionAs(e);
    }

    @Override
    public int hashCode() {
        // For example, a set hash of 2 and a base hash of 5 give 31 * 2 + 5 = 67.
        int result = 31 * fMissingParameters.hashCode();
        result += super.hashCode();
        return result;
    }
}

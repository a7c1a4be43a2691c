/*
 * Reports that a parameter has a null username. The message ID is built once from the parameter's
 * persistent key and is returned for both the plain and the localized message. Two instances are
 * equal when they have the same class, equal parameters and equal superclass state. The hash code
 * combines the same parts.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception thrown when a Parameter has a null username.
 */
public final class UsernameNullException extends InvalidValueException {
    private final Parameter<?> fParameter;
    private final BaseMsgID fBaseMsgID;

    UsernameNullException(final Parameter<?> parameter) {
        fParameter = parameter;
        // The message ID is built eagerly, so the parameter and its persistent key must both be
        // non-null here.
        fBaseMsgID = new remote.UsernameNull(fParameter.getPersistentKey().toString());
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match is required, so no other subclass of InvalidValueException can
        // compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return sameUsernameNullExceptionAs((UsernameNullException) obj);
    }

    private boolean sameUsernameNullExceptionAs(final UsernameNullException obj) {
        if (!fParameter.equals(obj.fParameter)) {
            return false;
        }
        return sameRemoteExecutionExceptionAs(obj);
    }
    
    /**
     * Mixes the parameter's hash with the superclass hash, the same two parts that equals
     * compares.
     */
    public int hashCode() {
        return 43 * fParameter.hashCode() + super.hashCode();
    }
}

/*
 * Signals that a password parameter's value has no bytes; PASSWORD's value check throws it. The
 * message is built from the parameter's persistent key. Equality needs the same class, an equal
 * parameter and matching base exception state, and hashCode combines the same parts.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception thrown when a password value is empty.
 */
@SuppressWarnings("serial")
public final class PasswordEmptyException extends InvalidValueException {
    /** Parameter whose value was empty. */
    private final Parameter<?> fParameter;
    private final BaseMsgID fBaseMsgID;

    /**
     * Creates the exception.
     * @param parameter Parameter whose value was empty.
     */
    PasswordEmptyException(final Parameter<?> parameter) {
        fParameter = parameter;
        // For PASSWORD the key is an enum constant, so its toString gives the name PASSWORD.
        fBaseMsgID = new remote.PasswordEmpty(fParameter.getPersistentKey().toString());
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
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        // Compares exact classes rather than using instanceof.
        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }

        return samePasswordEmptyExceptionAs((PasswordEmptyException)object);
    }

    private boolean samePasswordEmptyExceptionAs(final PasswordEmptyException that) {
        // ParameterImpl compares parameters by persistent key only.
        if (! this.fParameter.equals(that.fParameter)) {
            // Not thrown by the same parameter.
            return false;
        }

        return sameRemoteExecutionExceptionAs(that);
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal exceptions get equal hashes.
        return 37 * this.fParameter.hashCode() + super.hashCode();
    }
}

package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception thrown upon validating a {@link ParameterMap} containing {@link Parameter}s
 * with no password value.
 * 
 * <p>Examples of {@link Parameter}s commonly requiring non-null passwords are
 * SSH connection passwords and SSH connection passphrases.
 */
public final class PasswordNullException extends InvalidValueException {
    // Cached values.
    private final Parameter<?> fParameter;
    private final BaseMsgID fBaseMsgID;
    
    /**
     * Creates a new PasswordNullException.
     * @param p The parameter related to the null password.
     * @throws NullPointerException If {@code p} is {@code null}.
     */
    PasswordNullException(Parameter<?> p) {
        fParameter = p;
        // The message is built once, from the parameter's persistent key, so a null p fails here
        // with NullPointerException. Both message getters return this same object, as the base
        // class requires.
        fBaseMsgID = new remote.PasswordNull(fParameter.getPersistentKey().toString());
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            return samePasswordNullExceptionAs((PasswordNullException) obj);
        }
    }
    
    private boolean samePasswordNullExceptionAs(PasswordNullException e) {
        if (!fParameter.equals(e.fParameter)) {
            return false;
        }

        return sameRemoteExecutionExceptionAs(e);
    }
    
    @Override
    public int hashCode() {
        // Equal exceptions have equal parameters and pass the base check, so they hash alike; the
        // base hash covers the message text and the class of the cause.
        int result = 41 * fParameter.hashCode();
        result += super.hashCode();
        return result;
    }
}

package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.jobmanager.RegistrationAuthority;

import java.io.Serializable;

/**
 * Immutable class to hold information about the registration process with the Job Manager.
 */
public final class RegistrationInfo implements Serializable {
    /**
     * Null is allowed when registration succeeded.
     */
    private final RegistrationAuthority.RegistrationFailedException fException;
    private final boolean fRegistered;

    /**
     * Create an instance of a RegistrationInfo.
     *
     * @param registered True if the Worker is now registered with a Job Manager; false otherwise.
     * @param ex         The exception holding information about why registration failed; this can be null if
     *                   registered is true.
     */
    public RegistrationInfo(final boolean registered,
                            final RegistrationAuthority.RegistrationFailedException ex) {
        fRegistered = registered;
        fException = ex;
    }

    public boolean isRegistered() {
        return fRegistered;
    }

    public RegistrationAuthority.RegistrationFailedException getException() {
        return fException;
    }

    @Override
    public String toString() {
        // For example "true", or "false (<exception message>)" when an exception is present.
        String returnString = String.valueOf(fRegistered);
        if (fException != null) {
            returnString += " (" + fException.getMessage() + ")";
        }
        return returnString;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof RegistrationInfo)) {
            return false;
        }
        final RegistrationInfo regInfo = (RegistrationInfo) obj;
        // Equal when both flags match and the exceptions are both null or equal by their own
        // equals.
        return this.isRegistered() == regInfo.isRegistered() && (this.getException() == null ?
                regInfo.getException() == null : this.getException().equals(regInfo.getException()));
    }

    @Override
    public int hashCode() {
        // Matches equals: registered adds 31, XORed with the exception's hash code, or with 0 when
        // there is no exception.
        return (this.isRegistered() ? 31 : 0) ^
                (this.getException() != null ? this.getException().hashCode() : 0);
    }
}

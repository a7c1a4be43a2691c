package com.mathworks.toolbox.distcomp.remote;

/**
 * Base class for exceptions resulting from an invalid {@link ParameterMap} value.
 *
 */
public abstract class InvalidValueException extends DispatchException {

    public InvalidValueException() {
        super();
    }

    /**
     * The cause is kept so subclasses can build their message from it, as CredentialParameter
     * does.
     */
    public InvalidValueException(final Throwable cause) {
        super(cause);

    }

}

package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.util.Iterator;
import java.util.Set;

/**
 * Exception thrown to report that the user has specified a parameter that is
 * not allowed for this credential (given the credential's parameter
 * declarations).
 */
@SuppressWarnings("serial")
public final class ParameterNotAllowedException extends DispatchException {
    private final Set<Parameter<?>> fForbiddenParameters;

    private final BaseMsgID fBaseMsgID;

    /**
     * Construct an exception to be thrown to report that some parameters are
     * not allowed.
     * @param forbiddenParameters the parameters which were not allowed.
     */
    public ParameterNotAllowedException(final Set<Parameter<?>> forbiddenParameters) {
        super();
        // The set is kept as given and feeds equals and hashCode, so changing it afterwards
        // changes both.
        fForbiddenParameters = forbiddenParameters;

        fBaseMsgID = new remote.ParameterNotAllowed(createMessage(fForbiddenParameters));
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
     * Build the exception's message from the forbidden parameters.
     * @param forbiddenParameters the parameters which were not allowed.
     * @return the exception's message.
     */
    private static String createMessage(final Set<Parameter<?>> forbiddenParameters) {
        final StringBuilder message = new StringBuilder();
        // Identifiers A.X and A.Y give "A.X, A.Y", with no trailing separator. Order follows the
        // set's iterator.
        for (final Iterator<Parameter<?>> parameters = forbiddenParameters.iterator(); parameters.hasNext();) {
            final Parameter<?> parameter = parameters.next();
            message.append(parameter.getIdentifier());
            if (parameters.hasNext()) {
                message.append(", ");
            }
        }

        return message.toString();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }

        return sameParameterNotAllowedExceptionAs((ParameterNotAllowedException)object);
    }

    /**
     * Compare to a same type of exception
     */
    private boolean sameParameterNotAllowedExceptionAs(final ParameterNotAllowedException that) {
        // The forbidden sets are compared first; sameRemoteExecutionExceptionAs then compares the
        // superclass state.
        if (! this.fForbiddenParameters.equals(that.fForbiddenParameters)) {
            // The forbidden parameters do not match.
            return false;
        }

        return sameRemoteExecutionExceptionAs(that);
    }

    @Override
    public int hashCode() {
        return 31 * this.fForbiddenParameters.hashCode()
                  + super.hashCode();
    }
}

/*
 * Declares the exception a job manager uses to refuse a worker's registration; two such exceptions
 * are compared by their message text.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * The job manager's side of a worker's registration with it.
 */
public interface RegistrationAuthority {

    /**
     * The job manager refused to register a worker; the reason is the message.
     */
    final class RegistrationFailedException extends MJSException {

        private static final long serialVersionUID = 1L;

        public RegistrationFailedException(final String message) {
            super(message);
        }

        @Override
        public boolean equals(final Object other) {
            // Only the message counts; the cause and stack trace play no part, so two refusals
            // with the same text are equal.
            return other instanceof RegistrationFailedException
                && String.valueOf(getMessage()).equals(((RegistrationFailedException) other).getMessage());
        }

        @Override
        public int hashCode() {
            // String.valueOf makes a null message hash as the text null instead of throwing.
            return String.valueOf(getMessage()).hashCode();
        }
    }
}

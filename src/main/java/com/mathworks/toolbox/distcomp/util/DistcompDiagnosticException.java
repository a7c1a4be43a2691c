/*
 * Adds no behaviour of its own: the root cause, the resource key and the parameters that fill the
 * message go unchanged to FormattableException.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * An exception that diagnoses a problem for the user: it is printed as its message and the
 * messages of its causes, without a stack trace. The message is the resource key's text in the
 * resource bundle of the exception's package.
 */
public class DistcompDiagnosticException extends FormattableException {

    private static final long serialVersionUID = 1L;

    public DistcompDiagnosticException(final Throwable rootCause, final Object resourceKey, final Object... params) {
        super(rootCause, resourceKey, params);
    }
}

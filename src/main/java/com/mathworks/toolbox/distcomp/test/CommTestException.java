/*
 * Checked exception whose cause carries the test's failure; the cause constructor is its only
 * constructor.
 */
package com.mathworks.toolbox.distcomp.test;

/**
 * Wraps the failure of a communication test on the job manager's side; the cause is the
 * failure itself.
 */
public class CommTestException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommTestException(final Throwable cause) {
        super(cause);
    }
}

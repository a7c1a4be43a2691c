package com.mathworks.webservices.mjs.exception;

/**
 * Thrown when an operation is aborted
 *
 */
public class OperationAbortedException extends CloudMJSBaseException {

    public OperationAbortedException(String operationName) {
        // A name of "X" gives the message "Operation X was aborted".
        super("Operation " + operationName + " was aborted");
    }

}

package com.mathworks.webservices.mjs.exception;

/**
 * Exception thrown when caller forgets to specify queueId on a queue operation
 *
 */
public class QueueNotSpecifiedException extends ArgumentException {

    /**
     * A message is required, since no default names the missing queueId.
     */
    public QueueNotSpecifiedException(String message) {
        super(message);
    }

    public QueueNotSpecifiedException(String message, Throwable cause) {
        super(message, cause);
    }

}

/*
 * Checked exception that NotificationSender methods throw when a busy or idle notification cannot
 * be delivered.
 */
package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

public class NotificationFailedException extends Exception {
    public NotificationFailedException(String message) {
        super(message);
    }

    public NotificationFailedException(String message, Exception cause) {
        super(message, cause);
    }
}

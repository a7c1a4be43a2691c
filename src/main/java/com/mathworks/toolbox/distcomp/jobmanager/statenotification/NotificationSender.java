package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

/**
 * This interface provides a method to send busy and idle notifications in order to start or stop the cluster.
 * The meaning of sending a busy or idle notification is implemented in whatever class provides the implementation
 * of this interface
 */
public interface NotificationSender {

    /**
     * Provides a method to send a notification to indicate the cluster should be powered on
     */
    void sendBusyNotification() throws InterruptedException, NotificationFailedException;

    /**
     * Provides a method to send a notification to indicate the cluster can be turned off
     */
    void sendIdleNotification() throws InterruptedException, NotificationFailedException;
}

/*
 * Stand-in for the host's desktop: told when a client closes.
 */
package com.mathworks.widgets.desk;

public interface DTClientListener {
    void clientOpened(DTClientEvent event);

    void clientClosed(DTClientEvent event);
}

/*
 * Stand-in for the host's desktop: a client listener that ignores every event.
 */
package com.mathworks.widgets.desk;

public class DTClientAdapter implements DTClientListener {
    @Override
    public void clientOpened(DTClientEvent event) {
    }

    @Override
    public void clientClosed(DTClientEvent event) {
    }
}

/*
 * Stand-in for the host's desktop: an event about one client.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.util.EventObject;

public class DTClientEvent extends EventObject {
    public DTClientEvent(Component client) {
        super(client);
    }
}

/*
 * A checked exception with a fixed message; it carries no cause and no other data.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * No local port is free for a new connection.
 */
public class UnavailableEphemeralPortsException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnavailableEphemeralPortsException() {
        super("No ephemeral ports are available on this computer for a new connection.");
    }
}

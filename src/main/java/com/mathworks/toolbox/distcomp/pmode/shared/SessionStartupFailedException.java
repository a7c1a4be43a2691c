package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Thrown when the startup of a session fails.
 */
public class SessionStartupFailedException extends Exception {
}

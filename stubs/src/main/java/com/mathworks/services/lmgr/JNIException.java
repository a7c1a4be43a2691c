/*
 * Stand-in for the host's licence manager: the error its native calls raise.
 */
package com.mathworks.services.lmgr;

public class JNIException extends Exception {
    public JNIException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the installer's failure of a native library.
 */
package com.mathworks.instutil;

public class JNIException extends Exception {
    public JNIException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the host's engine: an error raised by the code the engine ran.
 */
package com.mathworks.mvm.exec;

public class MvmExecutionException extends Exception {
    public MvmExecutionException(Throwable cause) {
        super(cause);
    }
}

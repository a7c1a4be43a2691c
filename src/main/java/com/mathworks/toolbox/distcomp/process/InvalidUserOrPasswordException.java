/*
 * Checked exception that nativeStart and ProcessImpl.start declare alongside IOException; each
 * constructor passes its message and cause on to Exception.
 */
package com.mathworks.toolbox.distcomp.process;

public class InvalidUserOrPasswordException extends Exception {

    public InvalidUserOrPasswordException() {
        super();
    }

    public InvalidUserOrPasswordException(String msg) {
        super(msg);
    }

    public InvalidUserOrPasswordException(String msg, Throwable t) {
        super(msg, t);
    }

    public InvalidUserOrPasswordException(Throwable t) {
        super(t);
    }

}

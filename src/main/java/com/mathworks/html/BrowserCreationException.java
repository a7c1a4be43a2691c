/*
 * The message is the reason's name, followed by ": " and the cause's string when a cause is given.
 */
package com.mathworks.html;

public class BrowserCreationException extends Exception {

    public enum Reason { INSTANTIATION_ERROR }

    public BrowserCreationException(Reason reason, Throwable cause) {
        super(reason + (cause == null ? "" : ": " + cause), cause);
    }
}

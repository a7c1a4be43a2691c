/*
 * Stand-in for the host's HTML component factory: no component of the asked types could be built.
 */
package com.mathworks.mlwidgets.html;

public class HtmlComponentCreationException extends Exception {
    public HtmlComponentCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}

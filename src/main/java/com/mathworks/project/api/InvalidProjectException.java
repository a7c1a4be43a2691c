/*
 * A checked exception carrying only a message, for a project that cannot be built or packaged as
 * it stands.
 */
package com.mathworks.project.api;

/**
 * The project cannot be built or packaged as it stands.
 */
public class InvalidProjectException extends Exception {
    public InvalidProjectException(String message) {
        super(message);
    }
}

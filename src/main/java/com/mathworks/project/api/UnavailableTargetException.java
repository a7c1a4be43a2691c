/*
 * A checked exception carrying only a message, for a project whose target is not installed.
 */
package com.mathworks.project.api;

/**
 * The project's target is not installed.
 */
public class UnavailableTargetException extends Exception {
    public UnavailableTargetException(String message) {
        super(message);
    }
}

/*
 * A checked exception carrying only a message, for a file that is not a readable project file.
 */
package com.mathworks.project.api;

/**
 * The file is not a project file, or not one that can be read.
 */
public class InvalidFormatException extends Exception {
    public InvalidFormatException(String message) {
        super(message);
    }
}

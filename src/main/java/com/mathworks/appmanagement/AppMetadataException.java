/*
 * Unchecked wrapper that puts the unreadable app file's path in the message and keeps the original
 * cause.
 */
package com.mathworks.appmanagement;

/**
 * An app file whose metadata cannot be read.
 */
public class AppMetadataException extends RuntimeException {
    public AppMetadataException(String appFilePath, Exception cause) {
        super("Cannot read the app metadata of " + appFilePath, cause);
    }
}

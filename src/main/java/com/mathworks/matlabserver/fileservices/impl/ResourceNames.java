/*
 * Holds fixed strings used to build file-service messages and to look up settings: a ".m"
 * extension, a space, a system property key, and message labels and fragments. It has only
 * constants and a private constructor.
 */
package com.mathworks.matlabserver.fileservices.impl;

public final class ResourceNames {

    /**
     * The private constructor means no instances can be made, so the constants are reached only
     * through the class name.
     */
    private ResourceNames() {
    }

    public static final String M_FILE_EXTENSION = ".m";
    public static final String SPACE = " ";

    /**
     * "file.separator" is the standard Java system property key for the path separator, not the
     * separator itself.
     */
    public static final String FILE_SEPERATOR = "file.separator";
    public static final String ILLEGAL_ARGS = "Illegal Arguments";
    /**
     * Built from SPACE, so the text starts with a space.
     */
    public static final String ILLEGAL_CHARS = SPACE + "contains illegal characters.";
    public static final String FILE_LABEL = "File: ";
    /**
     * This and the other failure fragments below all start with ", ", so they read as a
     * continuation when appended after other text.
     */
    public static final String FILE_READ_FAILURE = ", Unable to read a file";
    public static final String FILE_WRITE_FAULURE = ", Unable to write a file";
    
    public static final String FILE_ALREADY_EXISTS_WRITE_FAILURE = ", could not be written or already exists.";
    public static final String FILE_DELETE_FAILURE = ", Unable to delete(s)";
    public static final String FILE_MOVE_FAILURE = ", unable to move file(s)";
    public static final String FILE_ALREADY_LOCKED_FAILURE = ", Unable to aquire lock on file";
    public static final String RESOURCE_NOT_FOUND = ", resource not found";
    
    public static final String ERROR_LABEL = "Error: ";
    public static final String INVALID_DIRECTORY = "directory invalid";
}

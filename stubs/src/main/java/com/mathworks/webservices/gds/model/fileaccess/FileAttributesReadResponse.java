/*
 * Stand-in for the file web service client's answer to an attributes read (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

public class FileAttributesReadResponse {
    private FileAttributes fileAttributes;

    public FileAttributes getFileAttributes() {
        return fileAttributes;
    }
}

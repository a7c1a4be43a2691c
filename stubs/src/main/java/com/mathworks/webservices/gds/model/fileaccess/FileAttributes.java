/*
 * Stand-in for the file web service client's attributes of a file or folder (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import java.util.Date;

public class FileAttributes {
    public enum FileType { FILE, FOLDER }

    private FileType fileType;
    private long size;
    private Date createdDate;
    private Date lastModifiedDate;

    public FileType getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
}

/*
 * Stand-in for the file web service client's entry for a file in a listing (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import java.util.Date;

public class FileSummary {
    private String name;
    private long size;
    private Date lastModifiedDate;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
}

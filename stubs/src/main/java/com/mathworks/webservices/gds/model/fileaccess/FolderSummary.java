/*
 * Stand-in for the file web service client's entry for a folder in a listing (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import java.util.Date;

public class FolderSummary {
    private String name;
    private Date lastModifiedDate;

    public String getName() {
        return name;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
}

/*
 * Stand-in for the file web service client's answer to a folder listing (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model.fileaccess;

import java.util.List;

public class FolderListResponse {
    private List<FolderSummary> folders;
    private List<FileSummary> files;

    public List<FolderSummary> getFolders() {
        return folders;
    }

    public List<FileSummary> getFiles() {
        return files;
    }
}

/*
 * Stand-in for the file web service client's file and folder operations (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds;

import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileUpdateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListResponse;
import com.mathworks.webservices.gds.model.fileaccess.MoveRequest;

public interface FileAccess {
    void createFolder(FolderCreateRequest request);

    void createFile(FileCreateRequest request);

    void updateFile(FileUpdateRequest request);

    void deleteFolder(FolderDeleteRequest request);

    void deleteFile(FileDeleteRequest request);

    FileReadResponse readFile(FileReadRequest request);

    FileAttributesReadResponse readFileAttributes(FileAttributesReadRequest request);

    FolderListResponse listFolder(FolderListRequest request);

    void move(MoveRequest request);
}

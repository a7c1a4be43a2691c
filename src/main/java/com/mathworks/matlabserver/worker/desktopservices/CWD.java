/*
 * Declares the two current-folder operations a worker offers: a query of folder information, and a
 * request that may change folder and reports the resulting one.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.cwd.CWDInfoResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderResponseMessageDO;

/**
 * Interface to access MATLAB's current folder: its listing, and changing to another folder.
 */
public interface CWD {
    /**
     * Reads the current folder information without changing anything.
     */
    CWDInfoResponseMessageDO cwdQuery();

    /**
     * Changes to the folder the request names, when it names one, and answers the current folder.
     */
    CurrentFolderResponseMessageDO currentFolder(CurrentFolderRequestMessageDO request);
}

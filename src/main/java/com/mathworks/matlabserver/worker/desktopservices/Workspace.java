package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.workspace.WorkspaceResponseMessageDO;

/**
 * Interface to access the Workspace web service.
 * 
 */
public interface Workspace {

    /**
     * This takes no request message, so the caller cannot narrow the query.
     */
    WorkspaceResponseMessageDO workspaceQuery();
}

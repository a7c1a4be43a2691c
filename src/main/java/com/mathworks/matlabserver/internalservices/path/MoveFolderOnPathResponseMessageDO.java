package com.mathworks.matlabserver.internalservices.path;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Internal only. Returned when a folder has been moved on the MATLAB search path.
 *
 */

public class MoveFolderOnPathResponseMessageDO extends AbstractResponseMessageDO {

    /**
     * No payload; the response type alone reports that the move completed.
     */
    private static final long serialVersionUID = 1L;
}

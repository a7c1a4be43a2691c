package com.mathworks.matlabserver.internalservices.path;

import com.mathworks.matlabserver.internalservices.annotations.InternalOrigin;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Internal only. Returned when a new folder has been added to the MATLAB search path.
 *
 */

@InternalOrigin
public class AddFolderToPathResponseMessageDO extends AbstractResponseMessageDO {

    /**
     * Carries no fields of its own; the response type alone signals that the folder was added.
     */
    private static final long serialVersionUID = 1L;
}

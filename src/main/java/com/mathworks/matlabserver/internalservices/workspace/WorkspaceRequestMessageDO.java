/*
 * A workspace request message with no fields of its own: the request is identified by its class,
 * and all data is inherited from AbstractComputeRequestMessageDO.
 */
package com.mathworks.matlabserver.internalservices.workspace;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * ExposeClass stops CustomExclusionStrategy from skipping this com.mathworks class.
 */
@ExposeClass
@Dependencies({DependencyTypes.INTERPRETER})
public class WorkspaceRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1L;

    public WorkspaceRequestMessageDO() {
    }
}

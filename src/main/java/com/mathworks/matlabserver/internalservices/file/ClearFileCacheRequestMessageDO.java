/*
 * A request type with no fields of its own: its class and the FileServiceRequest marker identify
 * it, and all the state it carries is inherited.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
public class ClearFileCacheRequestMessageDO extends AbstractComputeRequestMessageDO implements FileServiceRequest
{
    private static final long serialVersionUID = 1L;
}

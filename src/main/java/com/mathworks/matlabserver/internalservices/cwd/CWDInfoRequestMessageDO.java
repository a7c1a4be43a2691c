/*
 * Defines a compute request message that adds no fields of its own, tagged with the interpreter
 * dependency type, so all of its state and behavior come from the abstract compute request base
 * class.
 */
package com.mathworks.matlabserver.internalservices.cwd;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Request information about the interpreters current working directory.
 */
@Dependencies( DependencyTypes.INTERPRETER )
public class CWDInfoRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1L;
}

/*
 * Declares two Variable Editor calls: one queries a variable and one applies a change. Each takes
 * its own request message type and returns its own response type.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableChangeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableRequestMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableResponseMessageDO;

/**
 * Interface to access the Variable Editor web service.
 * 
 */
public interface VariableEditor {
	VariableResponseMessageDO variableQuery(VariableRequestMessageDO variableRequestMessageDO);
	/**
	 * Change requests and query requests use separate message types.
	 */
	VariableChangeResponseMessageDO variableChange(VariableChangeRequestMessageDO variableChangeRequestMessageDO);
}

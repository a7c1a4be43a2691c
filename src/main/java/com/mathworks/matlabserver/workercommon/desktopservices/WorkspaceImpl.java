/*
 * Builds the reply to a workspace query by calling MATLAB's who through FevalCallback with the
 * worker's settings, then wraps each returned name in a VariableInfoDO of the reply's array. An
 * MLSException from the call is not thrown on; it is converted by FaultUtils and set on the reply
 * as a fault, with no variable array.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.workspace.VariableInfoDO;
import com.mathworks.matlabserver.internalservices.workspace.WorkspaceResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Workspace;

/**
 * Answers the variables of MATLAB's workspace, one entry for each name that who lists.
 */
public class WorkspaceImpl implements Workspace {
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    private final WorkerConfig workerConfig;

    public WorkspaceImpl(WorkerConfig workerConfig) {
        this.workerConfig = workerConfig;
    }

    @Override
    public WorkspaceResponseMessageDO workspaceQuery() {
        WorkspaceResponseMessageDO response = new WorkspaceResponseMessageDO();
        try {
            Object names = FevalCallback.feval(matlab, workerConfig, "who");
            // A result that is not an object array, null included, counts as zero names and gives
            // an empty variable array instead of a cast failure.
            int count = names instanceof Object[] ? ((Object[]) names).length : 0;
            VariableInfoDO[] variables = new VariableInfoDO[count];
            for (int i = 0; i < count; i++) {
                variables[i] = new VariableInfoDO();
                // String.valueOf writes a null entry as the text "null" rather than failing.
                variables[i].setName(String.valueOf(((Object[]) names)[i]));
            }
            response.setVariableInfo(variables);
        } catch (MLSException e) {
            response.setFault(FaultUtils.convert(e));
        }
        return response;
    }
}

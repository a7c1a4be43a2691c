/*
 * Builds the MATLAB command text that the variable editor runs for an array it cannot show, by
 * overriding one hook of its base class.
 */
package com.mathworks.matlabserver.worker.service.variableeditor.impl13b;

import com.mathworks.matlabserver.workercommon.desktopservices.VariableEditorImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.mlwidgets.array.ArrayUtils;

public class VariableEditorImpl13b extends VariableEditorImpl {

    public VariableEditorImpl13b(WorkerConfig config) {
        super(config);
    }

    @Override
    protected String getUnsuppoportedArrayviewFuncCall(final String workspaceVariableName, final String sizeString) {
        // Arguments in order: the literal 'getUnsupportedString', the quoted too-large resource
        // text filled in with the size, the quoted cannot-reference text, then the size string and
        // the variable name inserted unquoted.
        return new StringBuilder()
            .append("arrayviewfunc('getUnsupportedString', '")
            .append(ArrayUtils.getResource("status.TooLarge", sizeString)).append("'").append(",")
            .append(" '")
            .append(ArrayUtils.getResource("status.CannotReference")).append("',")
            .append(sizeString).append(",")
            .append(workspaceVariableName)
            .append(");").toString();
    }

}

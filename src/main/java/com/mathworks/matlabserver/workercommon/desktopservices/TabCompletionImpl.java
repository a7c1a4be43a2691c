/*
 * Asks MATLAB for its workspace variable names through who and keeps those that start with the
 * partial string, in the order MATLAB gave them. If the call fails, the response gets a fault and
 * an empty list instead of an exception.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.tabcompletion.TabCompletionResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.TabCompletion;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a partial name with the names of MATLAB's workspace variables that start with it.
 */
public class TabCompletionImpl implements TabCompletion {
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    /**
     * Built here with the no-argument constructor; its execution timeout bounds the who call.
     */
    private final WorkerConfig workerConfig = new WorkerConfig();

    @Override
    public TabCompletionResponseMessageDO findAllTabCompletions(TabCompletionRequestMessageDO request) {
        TabCompletionResponseMessageDO response = new TabCompletionResponseMessageDO();
        response.setUuid(request.getUuid());
        // A null partial string counts as empty, and every name starts with the empty string, so
        // in that case all variables are returned.
        String partial = request.getPartialString() == null ? "" : request.getPartialString();
        response.setPartialString(partial);
        List<String> completions = new ArrayList<String>();
        try {
            Object names = FevalCallback.feval(matlab, workerConfig, "who");
            // Only an Object array is scanned; a result of any other type gives no completions.
            // E.g. partial ab with names abc, x, ab gives abc then ab.
            if (names instanceof Object[]) {
                for (Object name : (Object[]) names) {
                    if (String.valueOf(name).startsWith(partial)) {
                        completions.add(String.valueOf(name));
                    }
                }
            }
        } catch (MLSException e) {
            response.setFault(FaultUtils.convert(e));
        }
        response.setCompletions(completions.toArray(new String[completions.size()]));
        return response;
    }
}

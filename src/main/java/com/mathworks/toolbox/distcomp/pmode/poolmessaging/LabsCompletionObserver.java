/*
 * Declares callbacks that receive the list of lab process instances, output text or an integer
 * status tagged with its process instance, and an abort notice.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import java.util.List;

public interface LabsCompletionObserver {
    void handleLabList(final List<ProcessInstance> labInstances);

    void handleOutput(final String output, final ProcessInstance procInst);

    void handleExecStatus(final int status, final ProcessInstance procInst);

    void handleLabAborted(final ProcessInstance instance);
}

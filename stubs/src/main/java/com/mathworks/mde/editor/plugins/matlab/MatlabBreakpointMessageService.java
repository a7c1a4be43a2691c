/*
 * Stand-in for the host editor's breakpoint message service (in later releases the editor ships
 * the service that the project's impl13b package holds): the one service of the process, made on
 * first use.
 */
package com.mathworks.mde.editor.plugins.matlab;

public class MatlabBreakpointMessageService
        extends com.mathworks.matlabserver.worker.service.breakpoint.impl13b.MatlabBreakpointMessageService {
    private static MatlabBreakpointMessageService sInstance;

    public static synchronized MatlabBreakpointMessageService getInstance() {
        if (sInstance == null) {
            sInstance = new MatlabBreakpointMessageService();
        }
        return sInstance;
    }
}

package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabWorker;

/**
 * Connectivity UI Class for cloud.
 * Matlab Worker allows arguments to be passed from Java to MATLAB and back again.
 */
public final class ConnectivityCheckerUI
{
    private static final String APP_NAME = "parallel.internal.cloud.connectioncheck.CheckConnectivityUI";
    private static final int NO_OUTPUTS = 0;
    private static final boolean HIDE_MSG_CMD_WINDOW = false;

    public static final Object[] NO_PARAMETERS = new Object[]{};

    private ConnectivityCheckerUI() { }

    public static void show() {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Calls the named MATLAB function with no arguments and zero outputs, so nothing
                // useful reaches the EDT callback.
                return feval(APP_NAME, NO_PARAMETERS, NO_OUTPUTS, HIDE_MSG_CMD_WINDOW);
            }

            public void runOnAWTEventDispatchThread(Object result) {
                // No op.
            }
        }.start();
    }
}

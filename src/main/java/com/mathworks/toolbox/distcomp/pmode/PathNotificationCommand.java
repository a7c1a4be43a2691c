package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * PathNotificationCommands are {@link MDispatchableCommand}s whose sole function is to
 * notify the worker that something about the path may have changed. Examples include
 * the worker's actual path, or some other parameter on which the path depends, such
 * as the current working directory (@see {@link PathNotificationType}). Workers process this
 * command in {@link #dispatch}. The actual command which gets executed
 * depends on the {@link PathNotificationType}.
 */
public class PathNotificationCommand extends MDispatchableCommand {
    /*
     * An enum which captures the subcategories of this command which may be sent from client 
     * to worker. The worker needs to know what type of PathNotificationCommand it is receiving
     * so that it can act appropriately.
     */
    public static enum PathNotificationType { ADDPATH, RMPATH, CD }
    
    /**
     * Arguments keep their order and are passed to MATLAB unchanged. For ADDPATH with a position,
     * the position is the last element.
     */
    private Collection<String> fArguments = new ArrayList<String>();
    private PathNotificationType fNotificationType;
    /*
     * Constructor with a single argument
     */
    public PathNotificationCommand(final PathNotificationType notificationType,
                                   final String arg) {
        fNotificationType = notificationType;
        fArguments.add(arg);
    }
    
    /*
     * Constructor with several arguments
     */
    public PathNotificationCommand(final PathNotificationType notificationType,
                                   final String[] arg) {
        fNotificationType = notificationType;
        fArguments.addAll(Arrays.asList(arg));
    }
    
    /*
     * Constructor for ADDPATH command with a position
     */
    public PathNotificationCommand(final PathNotificationType notificationType,
                                   final String[] arg,
                                   final String where) {  
        // Checked only with assertions enabled; otherwise a position is appended for any type.
        assert (notificationType == PathNotificationType.ADDPATH) : "Where field only applicable to ADDPATH"; //$NON-NLS-1$
        fNotificationType = notificationType;
        fArguments.addAll(Arrays.asList(arg));
        fArguments.add(where);
    }
    
    /**
     * {@inheritDoc}
     */    
    public void dispatch(final ReturnGroup out, final Instance source, SessionService session) {
        // The acknowledgement is sent before MATLAB runs. The sender is answered even if the feval
        // then fails, and that failure is not reported in this result.
        PathNotificationCommandResult result = new PathNotificationCommandResult(getSequenceNumber());
        out.returnTo(getSourceProcess(), result);
        // An empty argument array skips the MATLAB call; the acknowledgement has already been
        // sent.
        if (null != fArguments && !fArguments.isEmpty()) {
            final MatlabMCR matlabRef = MatlabRefStore.getMatlabRef();
            // Every argument goes to the MATLAB helper as a separate input, in list order.
            final Object[] cmdArg = fArguments.toArray();
            switch (fNotificationType) {
            case ADDPATH:
                matlabRef.fevalNoOutput("parallel.pool.WorkerPathHelper.addpath", cmdArg); //$NON-NLS-1$
                break;
            case RMPATH:
                matlabRef.fevalNoOutput("parallel.pool.WorkerPathHelper.rmpath", cmdArg); //$NON-NLS-1$
                break;
            case CD:
                matlabRef.fevalNoOutput("parallel.pool.WorkerPathHelper.cd", cmdArg); //$NON-NLS-1$
                break;
            // Not reached for the three current types.
            default:
                break;
            }
        }
    }
    
    private static class PathNotificationCommandResult extends DefaultFinalReturnMessage {
        private static final long serialVersionUID = -3595044726856431453L;
    
        /**
         * {@inheritDoc}
         */
        protected PathNotificationCommandResult(long sequenceNumber) {
            super(sequenceNumber);
        }
    }
}

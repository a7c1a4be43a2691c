/*
 * Builds "mdce" shell commands from a parameter map. createCommand reads the MATLAB root parameter
 * and resolves it through PathUtils. It then hands the root, the caller's arguments and the
 * current remote platform to MdceShellCommand. The platform starts as the local JVM's and can be
 * replaced with setRemotePlatform. Because each createCommand call reads the field afresh, the
 * change applies to later calls. When the root cannot be resolved, the failure is rethrown as a
 * private CommandCreationException subclass.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandFactory;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils.MatlabRootParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils.Platform;

import java.util.List;

/**
 * <p>A <code>CommandFactory</code> for <code>MdceShellCommand</code>s.</p>
 * 
 */
public class MdceShellCommandFactory implements CommandFactory<MdceShellCommand> {
    
    /** The type of <code>Command</code> this <code>CommandFactory</code> will create. */
    private static final String MDCE_COMMAND_TYPE = "mdce";
    
    /** The <code>ParameterSet</code> this <code>CommandFactory</code> requires. */
    private static final ParameterSet COMMAND_PARAMETERS =
        new ParameterSet(MatlabRootParameter.MATLAB_ROOT);
    
    /** The <code>Platform</code> of the remote service. */
    private Platform fRemotePlatform;
    
    /**
     * <p>Creates an <code>MdceShellCommandFactory</code> using the <code>Platform</code> of the
     * local JVM as the remote <code>Platform</code>.</p>
     */
    public MdceShellCommandFactory() {
        // The default assumes the remote host runs the same platform as this JVM until
        // setRemotePlatform says otherwise.
        fRemotePlatform = Platform.getLocal();
    }
    
    /**
     * @see CommandFactory#createCommand(com.mathworks.toolbox.distcomp.remote.ParameterMap, java.util.List)
     */
    public MdceShellCommand createCommand(final ParameterMap parameters,
                                          final List<String> commandArguments)
            throws CommandCreationMdceException {

        // Only MatlabRootUnknownException is caught and wrapped; any other exception passes
        // through unchanged.
        try {
            Logger.LOGGER.finest("MATLAB_ROOT property is " + parameters.get(MatlabRootParameter.MATLAB_ROOT));
            // The raw parameter value goes to findMatlabRoot, which either returns a usable root
            // or throws MatlabRootUnknownException.
            final String matlabRoot = PathUtils.findMatlabRoot(parameters.get(MatlabRootParameter.MATLAB_ROOT));
            // The platform used here is whatever was set last, so setRemotePlatform must come
            // before this call to affect the command.
            return MdceShellCommand.createMdceShellCommand(matlabRoot, commandArguments, fRemotePlatform);
        } catch (final MatlabRootUnknownException cause) {
            // Callers see a CommandCreationException that keeps the unresolved-root failure as its
            // cause.
            throw new CommandCreationMdceException(cause);
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#getCommandClass()
     */
    public Class<MdceShellCommand> getCommandClass() {
        return MdceShellCommand.class;
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#getCommandType()
     */
    public String getCommandType() {
        return MDCE_COMMAND_TYPE;
    }
    
    /**
     * @see CommandFactory#getParameterSet()
     */
    public ParameterSet getParameterSet() {
        // The set names only MATLAB_ROOT, the single parameter createCommand reads from the map.
        return COMMAND_PARAMETERS;
    }
    
    /**
     * @see CommandFactory#setRemotePlatform(Platform)
     */
    public void setRemotePlatform(final Platform remotePlatform) {
        fRemotePlatform = remotePlatform;
    }
    
    /**
     * <p>Exception indicating failure to create a command.</p>
     */
    private static final class CommandCreationMdceException
        extends CommandCreationException {
        
        /**
         * <p>Sole constructor, which creates an <code>CommandCreationMdceException</code> caused
         * by the <code>cause</code>.</p>
         * 
         * @param cause the <code>CommandCreationMdceException</code>'s cause
         */
        CommandCreationMdceException(final MatlabRootUnknownException cause) {
            super(cause);
        }
        
        /**
         * @see CommandCreationException#getFilledMessage()
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            // Both this message and the localized one are built from the same MdceCommandCreation
            // message ID.
            return new remote.MdceCommandCreation();
        }
        
        /**
         * @see CommandCreationException#getFilledLocalizedMessage()
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.MdceCommandCreation();
        }
    }
}

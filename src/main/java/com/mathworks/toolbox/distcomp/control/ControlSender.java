/*
 * Sends an MDCS command to a host over the control protocol and returns a future for its result.
 * The port and socket timeout come from the parameter map. Any exception from sending is wrapped
 * in an MDCSDispatchException that names the command and host. The generic execute entry point
 * casts to MDCSCommand and delegates to sendAndRun, and registerProtocol registers this class for
 * that command type.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.spi.ProtocolRegistrar;

/**
 * Command sender for the control protocol.
 *
 */
public final class ControlSender implements MDCSCommandSender {
    private static final String PROTOCOL_NAME = "control";
    private static final String PROTOCOL_TYPE = "control";
    /**
     * Lists the two parameters this protocol reads; getParameterSet reports them.
     */
    private static final ParameterSet PARAMETERS = new ParameterSet(MDCSParameter.REMOTE_COMMAND_PORT, MDCSParameter.SOCKET_TIMEOUT_SECS);

    /**
     * {@inheritDoc}
     */
    @Override
    public MDCSFuture sendAndRun(final MDCSCommand command, final String host, final ParameterMap paramMap) throws MDCSDispatchException {
        // Checked only when the JVM runs with assertions enabled.
        assert host != null;
        assert paramMap != null;
        final int port = paramMap.getOrSuggest(MDCSParameter.REMOTE_COMMAND_PORT).intValue();
        final int timeoutSecs = paramMap.getOrSuggest(MDCSParameter.SOCKET_TIMEOUT_SECS).intValue();
        try {
            return new MDCSFuture(CommandSender.sendAndRunCommand(command, host, port, timeoutSecs));
        } catch (final Exception exception) {
            throw new MDCSDispatchException(command, host, exception);
        }
    }

    // Implement non-MDCS interface necessities
    @Override
    public Future execute(final Command command, final String host, final ParameterMap paramMap)
        throws DispatchException {
        // Any command that is not an MDCSCommand fails here with a ClassCastException.
        return sendAndRun((MDCSCommand) command, host, paramMap);
    }

    @Override
    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return MDCSCommand.class;
    }

    public static void registerProtocol() {
        ProtocolRegistrar.registerProtocol(MDCSCommand.class, ControlSender.class);
    }
}

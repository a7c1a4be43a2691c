package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * Parameter implementation for command line control protocol
 */


public final class MDCSParameter<V> extends ParameterImpl<V> {

    /**
     * Each constant name matches a public parameter below. The port is persistent and the timeout
     * is not. The default port works out to 27350 + 0 + 2 = 27352.
     */
    private enum Key implements PersistentKey {
        REMOTE_COMMAND_PORT,
        SOCKET_TIMEOUT_SECS
    };

    /** The port on which MDCSserverManager should listen.  Default is the default remote command port. */
    public static final Parameter<Integer> REMOTE_COMMAND_PORT = new MDCSParameter<Integer>(Key.REMOTE_COMMAND_PORT, true, Integer.class, PortConfig.getDefaultRemoteCommandPort());

    /** The number of seconds to block waiting for input on a socket. Default is zero, which means it never times out. */
    public static final Parameter<Integer> SOCKET_TIMEOUT_SECS = new MDCSParameter<Integer>(Key.SOCKET_TIMEOUT_SECS, false, Integer.class, 0);



    private static final long serialVersionUID = 4811838664498198835L;


    /**
     * Private, so the two public constants are the only instances.
     */
    private MDCSParameter(final PersistentKey key, final boolean persistent, final Class<V> valueType, final V defaultValue) {
        super(key, persistent, valueType, defaultValue);
    }

    /**
     * Reports this class's name in place of the ParameterImpl name.
     */
    @Override
    protected String getSimpleName() {
        return MDCSParameter.class.getSimpleName();
    }




}

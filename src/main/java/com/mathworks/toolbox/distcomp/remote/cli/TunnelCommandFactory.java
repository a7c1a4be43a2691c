package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ForwardTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ReverseTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

/**
 * Responsible for creating instances of <code>TunnelCommand</code>.
 */

class TunnelCommandFactory implements CommandFactory<TunnelCommand> {
	
    /**
     * Tunnel specific {@link com.mathworks.toolbox.distcomp.remote.Parameter}
     * extension for associating resource handling method.
     * 
     * @param <V> value type
     */
    private static class TunnelParameter<V> extends ParameterImpl<V> {

        /** Keeps compiler quiet. */
        private static final long serialVersionUID = -2002162169238922025L;

        /**
         * The keys used to persist tunnel command specific parameters.
         */
        private static enum Key implements Parameter.PersistentKey {
        	
            /**
             * Each constant is the persistent key of exactly one TunnelParameter below.
             */
            DIRECTION,
            LOCAL_PORT,
            LOCAL_BIND_ADDRESS,
            REMOTE_PORT,
            REMOTE_BIND_ADDRESS
        }
	
        /** The direction defining the command as either forward or reverse. */
        public static final Parameter<String> DIRECTION
            = new TunnelParameter<String>(Key.DIRECTION,
                                          false,
                                          String.class,
                                          TunnelCommand.FORWARD);
        
        /** The port on the local host. */
        public static final Parameter<Integer> LOCAL_PORT
            = new TunnelParameter<Integer>(Key.LOCAL_PORT,
                                           true,
                                           Integer.class);

        /** Address to bind on the local host. */
        public static final Parameter<String> LOCAL_BIND_ADDRESS
            = new TunnelParameter<String>(Key.LOCAL_BIND_ADDRESS,
                                          false,
                                          false,
                                          String.class,
                                          "localhost");

        /** The port on the remote host. */
        public static final Parameter<Integer> REMOTE_PORT
            = new TunnelParameter<Integer>(Key.REMOTE_PORT,
                                           true,
                                           Integer.class);
        
        /** Address to bind on the remote host. */
        public static final Parameter<String> REMOTE_BIND_ADDRESS
            =  new TunnelParameter<String>(Key.REMOTE_BIND_ADDRESS,
                                           false,
                                           false,
                                           String.class,
                                           "localhost");

        /**
         * Construct an instance using the given key, prompt boolean, value class
         * and suggested value.
         * 
         * @param key             the key uniquely identifying this parameter.
         * @param promptFor       whether or not the user should be prompted for
         *                        this parameter.
         * @param valueClass      the type of value the parameter represents.
         * @param suggestedValue  the suggested value for this parameter.
         */
        private TunnelParameter(final Parameter.PersistentKey key,
                          final boolean promptFor,
                          final Class<V> valueClass,
                          final V suggestedValue) {
           
            // Used by DIRECTION. The suggested value is what getOrSuggest falls back on.
            super(key, promptFor, valueClass, suggestedValue);
        }

        /**
         * Construct an instance using the given key, prompt boolean, value class.
         * 
         * @param key         the key uniquely identifying this parameter.
         * @param promptFor   whether or not the user should be prompted for
         *                    this parameter.
         * @param valueClass  the type of value the parameter represents.
         */
        private TunnelParameter(final Parameter.PersistentKey key,
                          final boolean promptFor,
                          final Class<V> valueClass) {
           
        	// Used by both port parameters. They have no suggested value, so each must be supplied
        	// explicitly.
        	super(key, promptFor, valueClass);
        }

        /**
         * Construct an instance using the given key, prompt boolean, value class.
         * 
         * @param key          the key uniquely identifying this parameter.
         * @param promptFor    whether or not the user should be prompted for
         *                     this parameter.
         * @param persistent   whether or not the parameter is persistent.
         * @param valueClass   the type of value the parameter represents.
         * @param defaultValue the suggested value for this parameter.
         */
        private TunnelParameter(final Parameter.PersistentKey key,
                          final boolean promptFor,
                          final boolean persistent,
                          final Class<V> valueClass,
                          final V defaultValue) {
           
            // Used by both bind addresses. With promptFor false the user is never asked, and the
            // value falls back to "localhost".
            super(key, promptFor, persistent, valueClass, defaultValue);
        }
        
        /**
         * Returns the name of the concrete <code>Parameter</code>
         * implementation class.
         *
         * @return the name of the concrete <code>Parameter</code>
         *         implementation class.
         */
        protected String getSimpleName() {
            // Reports this class's name rather than the ParameterImpl base name.
            return TunnelParameter.class.getSimpleName();
        }
        
    }


    /**
     * The possible parameters which could apply to a tunnel command.
     */ 
    private static final ParameterSet COMMAND_PARAMETERS =
        new ParameterSet(TunnelParameter.DIRECTION,
                         TunnelParameter.LOCAL_PORT,
                         TunnelParameter.LOCAL_BIND_ADDRESS,
                         TunnelParameter.REMOTE_PORT,
                         TunnelParameter.REMOTE_BIND_ADDRESS);
    
    /**
     * The type name used to represent a command to be tunneled.
     */
    private static final String TUNNEL_COMMAND_TYPE = "tunnel";
    
    /**
     * Construct a <code>TunnelCommand</code> based on the given parameter
     * map. We must have a 'type', a local port and a remote port in the
     * map.
     * 
     * @param parameterMap  a map contain the details of the command.
     * @param shellCommand   the command which will not be used.
     * @return the created <code>TunnelCommand</code>
     * 
     * @see com.mathworks.toolbox.distcomp.remote.cli.CommandFactory#createCommand(com.mathworks.toolbox.distcomp.remote.ParameterMap, java.util.List)
     */
    public TunnelCommand createCommand(final ParameterMap parameterMap,
                                       final List<String> shellCommand)
        throws CommandCreationException {
        
        // Falls back to DIRECTION's suggested value, FORWARD, when no direction was given.
        final String direction = parameterMap.getOrSuggest(TunnelParameter.DIRECTION);
        
        // Checks run local port, then remote port, then direction. A map missing both ports
        // therefore reports only the local port.
        if (parameterMap.containsKey(TunnelParameter.LOCAL_PORT)) {
            // containsKey was checked first, so get is expected to return a value that unboxes to
            // int.
            final int localPort = parameterMap.get(TunnelParameter.LOCAL_PORT);
            final String localBindAddress = parameterMap.getOrSuggest(TunnelParameter.LOCAL_BIND_ADDRESS);
            if (parameterMap.containsKey(TunnelParameter.REMOTE_PORT)) {
                final int remotePort = parameterMap.get(TunnelParameter.REMOTE_PORT);
                // Bind addresses are optional and fall back to "localhost".
                final String remoteBindAddress = parameterMap.getOrSuggest(TunnelParameter.REMOTE_BIND_ADDRESS);
                
                // Compared with equals, so the direction must match FORWARD or REVERSE exactly,
                // including case.
                if (TunnelCommand.FORWARD.equals(direction)) {
                    return new ForwardTunnelCommand(localPort, localBindAddress, remotePort, remoteBindAddress);
                } else if (TunnelCommand.REVERSE.equals(direction)) {
                    return new ReverseTunnelCommand(localPort, localBindAddress, remotePort, remoteBindAddress);
                }
                // Reached only when both ports are present but the direction is neither value. The
                // message lists both valid values and the bad one.
                throw new CommandCreationDirectionException(direction);
            }
            // A local port is present but no remote port.
            throw new CommandCreationRemotePortException();
        }
        // No local port, so nothing else is checked.
        throw new CommandCreationLocalPortException();
    }

    /**
     * Return the <code>TunnelCommand</code> <code>Class</code>.
     */
    public Class<TunnelCommand> getCommandClass() {
        return TunnelCommand.class;
    }

    /**
     * Return a static string uniquely identifying the tunnel command.
     */
    public String getCommandType() {
        return TUNNEL_COMMAND_TYPE;
    }

    /**
     * Return the parameter set containing all of the possible parameters
     * for a tunnel command.
     */
    public ParameterSet getParameterSet() {
        // One shared static set, returned to every caller.
        return COMMAND_PARAMETERS;
    }

    /**
     * Sets the remote platform to the given platform. This is a no-op as
     * it does not need to be set for tunnel commands.
     * 
     * @param remotePlatform the platform of the host on which the drop
     *                       directory sits.
     */
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) { }
    
    private static final class CommandCreationLocalPortException extends CommandCreationException {
    	
		private final BaseMsgID fBaseMsgID;

		CommandCreationLocalPortException() {
    		// The ID takes no arguments, so it is built once and used for both plain and localized
    		// text.
    		fBaseMsgID = new remote.TunnelCommandFactoryLocalPort();
    	}
    	
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
    }
    	
    private static final class CommandCreationRemotePortException extends CommandCreationException {
    	
        	private final BaseMsgID fBaseMsgID;
    	
    		CommandCreationRemotePortException() {
		    	// Same single-ID pattern as the local port exception.
		    	fBaseMsgID = new remote.TunnelCommandFactoryRemotePort();
		}
		   
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}
	
		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
    }
    	
    private static final class CommandCreationDirectionException extends CommandCreationException {
        
    	private final BaseMsgID fBaseMsgID;
    	
    	CommandCreationDirectionException(final String direction) {
    		// Argument order is FORWARD, REVERSE, then the rejected value. The rejected value may
    		// be null.
    		fBaseMsgID = new remote.TunnelCommandFactoryDirection(TunnelCommand.FORWARD, TunnelCommand.REVERSE, direction);
    	}
    	
    	@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}

    	
    }
    
}

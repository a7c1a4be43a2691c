/*
 * Chooses, for each shell command, whether it runs through a local shell or through the peer
 * Windows service sender on the target host. sendAndRun first checks the caller's map against the
 * combined parameter set, then reads RESTRICT and lets that Restrict constant do the dispatch. ANY
 * picks JUST_LOCAL when the host is the local machine and JUST_PEER otherwise. Each delegate
 * receives a map passed through createCopyRetaining with its own sender's parameter set. The two
 * delegate senders live inside enum constants, so one instance of each is shared by every call in
 * the process.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ShellParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.net.SocketException;
import java.util.LinkedHashMap;

/**
 * remote protocol {@link com.mathworks.toolbox.distcomp.remote.spi.CommandSender} which
 * delegates to a {@link PeerSCShellSender} or {@link LocalShellSender} depending on the
 * value of the (by default ANY) {@link Restrict} parameter and the host name specified.
 */
public final class PeerOrLocalShellSender implements ShellCommandSender {

    // Identify this protocol.
    private static final String PROTOCOL_NAME = "winsc-shell";
    /**
     * Returned by getProtocolType, while PROTOCOL_NAME above is returned by getProtocolName.
     */
    private static final String PROTOCOL_TYPE = "winsc";

    /** PeerOrLocalShell-specific exception to allow for Java localisation. */
    private static final class ProtocolDispatchPeerOrLocalShellException extends ProtocolDispatchException {

        /**
         * One message ID, built from the host in the constructor, serves as both the plain and the
         * localized message.
         */
        private final BaseMsgID fBaseMsgID;

        ProtocolDispatchPeerOrLocalShellException(String host, SocketException e) {
            super(e);
            fBaseMsgID = new remote.PeerOrLocalShell(host);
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

    /** The key for the ParameterMap for the restriction to use in selecting between
     * shell or Windows Scheduling Service. */
    public enum Restrict {
        /**
         * One LocalShellSender is created with this constant and is shared by every call that
         * resolves to JUST_LOCAL.
         */
        JUST_LOCAL {
            private final LocalShellSender fLocalShellSender = new LocalShellSender();

            @Override
            ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameterMap) throws DispatchException {
                // The map goes through createCopyRetaining with the local sender's set before
                // delegation. The host argument is unused on this path, because the local sender's
                // sendAndRun takes no host.
                final ParameterMap p = parameterMap.createCopyRetaining(fLocalShellSender.getParameterSet());
                return fLocalShellSender.sendAndRun(command, p);
            }
        },
        /**
         * Like JUST_LOCAL, this constant holds a single PeerSCShellSender that is shared across
         * calls.
         */
        JUST_PEER {
            private final PeerSCShellSender fPeerSCShellSender = new PeerSCShellSender();

            @Override
            ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameterMap) throws DispatchException {
                final ParameterMap p = parameterMap.createCopyRetaining(fPeerSCShellSender.getParameterSet());
                // When the caller gave no LOCAL_ENVIRONMENT, the peer call gets one that holds
                // only USERDOMAIN, taken from this process's environment. If USERDOMAIN is also
                // unset, p goes on without LOCAL_ENVIRONMENT. The entry is put into p, not into
                // the caller's parameterMap.
                if (p.get(ShellParameter.LOCAL_ENVIRONMENT) == null) {
                    Log.LOGGER.info("LOCAL_ENVIRONMENT was not specified - using USERDOMAIN from current environment.");
                    final String userDomain = System.getenv("USERDOMAIN");
                    if (userDomain != null) {
                        final LinkedHashMap<String, String> newEnv = new LinkedHashMap<String, String>();
                        newEnv.put("USERDOMAIN", userDomain);
                        final Environment environment = new Environment(newEnv, false);
                        p.put(ShellParameter.LOCAL_ENVIRONMENT, environment);
                    }
                }
                return fPeerSCShellSender.sendAndRun(command, host, p);
            }
        },
        /**
         * The default restriction, which decides by host name on each call.
         */
        ANY {
            @Override
            ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap parameterMap) throws DispatchException {
                try {
                    // For example, if isLocalhost reports true for the given host, the command
                    // runs through JUST_LOCAL even when PORT is set. Any other host goes to
                    // JUST_PEER.
                    if (LocalShellSender.isLocalhost(host)) {
                        return JUST_LOCAL.sendAndRun(command, host, parameterMap);
                    }
                    return JUST_PEER.sendAndRun(command, host, parameterMap);
                } catch (SocketException e) {
                    // A SocketException raised while resolving or dispatching becomes a
                    // ProtocolDispatchException whose message names the host, so callers only see
                    // the DispatchException type declared here.
                    throw new ProtocolDispatchPeerOrLocalShellException(host, e);
                }
            }
        };

        /**
         * Each constant supplies its own dispatch, and callers reach it through the value read
         * from RESTRICT.
         */
        abstract ShellFuture sendAndRun(ShellCommand command, String host, ParameterMap parameterMap) throws DispatchException;
    }

    /**
     * Parameter key for restriction and default implementation.
     * @param <V> parameter type
     */
    public static class PeerOrLocalParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        private enum Key implements Parameter.PersistentKey {
            RESTRICT;
        }

        /**
         * Defaults to ANY, so a map without RESTRICT gets the host-based choice. It is created
         * with localOnly and transientParameter both false.
         */
        public static final Parameter<Restrict> RESTRICT =
            new PeerOrLocalParameter<Restrict>(Key.RESTRICT, false, false,
                                               Restrict.class, Restrict.ANY);

        /**
         * The constructor is private, so RESTRICT is the only key of this type.
         */
        private PeerOrLocalParameter(final PersistentKey key,
                                     final boolean localOnly,
                                     final boolean transientParameter,
                                     final Class<V> type,
                                     final V defaultValue) {
            super(key, localOnly, transientParameter, type, defaultValue);
        }

        @Override protected String getSimpleName() {
            return PeerOrLocalParameter.class.getSimpleName();
        }
    }

    /**
     * The complete {@link ParameterSet} for a PeerOrLocal shell sender.
     */
    public static final ParameterSet PEER_OR_LOCAL_PARAMETER_SET = new ParameterSet(
        PeerOrLocalParameter.RESTRICT,
        PeerSCShellSender.PeerSCParameter.PORT,
        PathUtils.MatlabRootParameter.MATLAB_ROOT,
        LocalShellSender.LocalParameter.COMMAND,
        LocalShellSender.LocalParameter.FLAG,
        LocalShellSender.LocalParameter.DIRECTORY,
        ShellParameter.LOCAL_ENVIRONMENT
        );

    @Override
    public ParameterSet getParameterSet() {
        return PEER_OR_LOCAL_PARAMETER_SET;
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
        return ShellCommand.class;
    }

    @Override
    public ShellFuture sendAndRun(final ShellCommand command,
        final String host, final ParameterMap parameterMap) throws DispatchException {
        // The caller's map is checked against the full combined set here, before either delegate
        // narrows it.
        parameterMap.checkParameters(PEER_OR_LOCAL_PARAMETER_SET);
        // The Restrict constant read from the map, which is ANY by the parameter's default,
        // performs the dispatch with the map as the caller passed it.
        return parameterMap.getOrSuggest(PeerOrLocalParameter.RESTRICT).sendAndRun(command, host, parameterMap);
    }

    /**
     * A command that is not a ShellCommand fails with ClassCastException at the cast below, before
     * any dispatch happens.
     */
    @Override
    public Future execute(final Command command,
        final String host, final ParameterMap parameterMap) throws DispatchException {
        // Delegate to strongly-typed version of this method
        return this.sendAndRun((ShellCommand) command, host, parameterMap);
    }
}

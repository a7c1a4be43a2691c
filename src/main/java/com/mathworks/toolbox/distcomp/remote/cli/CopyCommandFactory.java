/*
 * Builds the command line's copy commands from exactly two arguments, a local path and then a
 * remote path. The direction comes from the DIRECTION parameter, and TO is used when none is
 * given. Anything else fails with an exception that carries its message ID. The factory reports
 * "copy" as its command type and a parameter set holding only DIRECTION. A static helper turns a
 * command into a copy from the remote host whose local name has a suffix added.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.util.List;

/**
 * Responsible for creating instances of <code>CopyCommand</code> from the arguments
 * <code>&lt;local file&gt; &lt;remote file&gt;</code>, in the direction the
 * {@link CopyParameter#DIRECTION} parameter gives.
 */
class CopyCommandFactory implements CommandFactory<CopyCommand> {

    /** Copy the local file to the remote host. */
    static final String TO = "to";
    /** Copy the remote file from the remote host. */
    static final String FROM = "from";

    /**
     * Copy specific {@link Parameter}.
     */
    private static class CopyParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        private enum Key implements Parameter.PersistentKey {
            DIRECTION
        }

        /** The direction of the copy, {@link #TO} by default. */
        static final Parameter<String> DIRECTION = new CopyParameter<String>(Key.DIRECTION, String.class, TO);

        /**
         * As in GlobalParameter, the third constructor argument is the prompt-for flag, and here
         * it is false. A missing direction is therefore never asked for; it falls back to the
         * suggested value.
         */
        private CopyParameter(final Parameter.PersistentKey key, final Class<V> valueClass, final V suggestedValue) {
            super(key, false, false, valueClass, suggestedValue);
        }

        @Override
        protected String getSimpleName() {
            return CopyParameter.class.getSimpleName();
        }
    }

    /**
     * Holds only DIRECTION, and getParameterSet returns it.
     */
    private static final ParameterSet COMMAND_PARAMETERS = new ParameterSet(CopyParameter.DIRECTION);

    /**
     * FactoryRegistry files this factory under this key.
     */
    private static final String COPY_COMMAND_TYPE = "copy";

    public CopyCommand createCommand(final ParameterMap parameterMap, final List<String> arguments)
        throws CommandCreationException {
        // Any count other than two fails, for example a lone path or three paths; the message
        // lists the arguments as given.
        if (arguments.size() != 2) {
            throw new CommandCreationArgumentsException(arguments);
        }
        // Returns the direction the map holds, or the suggested TO when it holds none.
        final String direction = parameterMap.getOrSuggest(CopyParameter.DIRECTION);
        // The comparison is made on the constant, so a null direction reaches the exception. It is
        // also case-sensitive: "To" is rejected.
        if (TO.equals(direction)) {
            // Both directions take the local File first and the remote path second, so the order
            // of the arguments does not depend on the direction.
            return new CopyToRemoteCommand(new File(arguments.get(0)), arguments.get(1));
        } else if (FROM.equals(direction)) {
            return new CopyFromRemoteCommand(new File(arguments.get(0)), arguments.get(1));
        }
        throw new CommandCreationDirectionException(direction);
    }

    /**
     * Creates a copy from the remote host like the given one, whose local file has the suffix
     * added to its name, so that copies of the same remote file from several hosts do not
     * overwrite each other.
     */
    static CopyCommand createCommand(final CopyCommand command, final String suffix) {
        // The result is always a copy from the remote host, whatever the direction of the given
        // command. For example, local "out/log.txt" with suffix ".node1" gives local
        // "out/log.txt.node1"; the remote file stays the same.
        return new CopyFromRemoteCommand(new File(command.getLocalFile().getPath() + suffix), command.getRemoteFile());
    }

    public Class<CopyCommand> getCommandClass() {
        return CopyCommand.class;
    }

    public String getCommandType() {
        return COPY_COMMAND_TYPE;
    }

    public ParameterSet getParameterSet() {
        return COMMAND_PARAMETERS;
    }

    /**
     * A no-op: the remote file is named as given.
     */
    public void setRemotePlatform(final PathUtils.Platform remotePlatform) { }

    private static final class CommandCreationArgumentsException extends CommandCreationException {
        private final BaseMsgID fBaseMsgID;

        CommandCreationArgumentsException(final List<String> arguments) {
            // List.toString renders the arguments, for example "[a, b, c]".
            fBaseMsgID = new remote.CopyCommandFactoryArguments(arguments.toString());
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
            // The message names both accepted values and the rejected one.
            fBaseMsgID = new remote.CopyCommandFactoryDirection(TO, FROM, direction);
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

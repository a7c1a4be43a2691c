/*
 * Declares the command line's three parameters that apply to every command: TYPE, PROTOCOL and
 * QUIET, gathered in GLOBAL_PARAMETERS. Each is built through a private constructor, with or
 * without a suggested value. Only PROTOCOL is flagged to be prompted for, and it is the only one
 * without a suggested value.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;

/**
 * The command line's own parameters, which hold for any command.
 */
final class GlobalParameter<V> extends ParameterImpl<V> {
    private static final long serialVersionUID = 1L;

    private enum Key implements Parameter.PersistentKey {
        TYPE, PROTOCOL, QUIET
    }

    /** The type of command to run, which names its {@link CommandFactory}; a shell command by default. */
    static final Parameter<String> TYPE = new GlobalParameter<String>(Key.TYPE, false, String.class, "shell");

    /** The type of the protocol to run the command with; asked for when not given. */
    static final Parameter<String> PROTOCOL = new GlobalParameter<String>(Key.PROTOCOL, true, String.class);

    /** Whether to run without asking for anything. */
    static final Parameter<Boolean> QUIET = new GlobalParameter<Boolean>(Key.QUIET, false, Boolean.class, Boolean.FALSE);

    /**
     * Collects the three parameters so they can be handled as one set.
     */
    static final ParameterSet GLOBAL_PARAMETERS = new ParameterSet(TYPE, PROTOCOL, QUIET);

    /**
     * Leaves the parameter with no suggested value; only PROTOCOL is built this way.
     */
    private GlobalParameter(final Parameter.PersistentKey key, final boolean promptFor, final Class<V> valueClass) {
        super(key, false, promptFor, valueClass);
    }

    private GlobalParameter(final Parameter.PersistentKey key, final boolean promptFor, final Class<V> valueClass,
                            final V suggestedValue) {
        super(key, false, promptFor, valueClass, suggestedValue);
    }

    @Override
    protected String getSimpleName() {
        return GlobalParameter.class.getSimpleName();
    }
}

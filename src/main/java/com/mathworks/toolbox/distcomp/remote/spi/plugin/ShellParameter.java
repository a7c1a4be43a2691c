/*
 * Declares two optional parameters for protocols that start local processes: the local process's
 * environment and one string of free-form options. Each is a constant of this type, and the only
 * constructor is private, so no other instances exist.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * Optional parameters shared by the protocols that start local processes.
 */
public final class ShellParameter<V> extends ParameterImpl<V> {
    private static final long serialVersionUID = 1L;

    /**
     * Persistent keys that identify the two constants, one key per constant.
     */
    private enum Key implements Parameter.PersistentKey {
        LOCAL_ENVIRONMENT, FREE_FORM_PARAMETERS
    }

    /** The environment of the local process. By default it inherits that of this JVM. */
    public static final Parameter<Environment> LOCAL_ENVIRONMENT =
        new ShellParameter<Environment>(Key.LOCAL_ENVIRONMENT, Environment.class);

    /** Options passed, as one argument, to the local program that reaches the host. */
    public static final Parameter<String> FREE_FORM_PARAMETERS =
        new ShellParameter<String>(Key.FREE_FORM_PARAMETERS, String.class);

    private ShellParameter(final Parameter.PersistentKey key, final Class<V> valueClass) {
        // Passes false for both flags of ParameterImpl and gives no suggested value, so neither
        // parameter suggests a default of its own.
        super(key, false, false, valueClass);
    }

    @Override
    protected String getSimpleName() {
        return ShellParameter.class.getSimpleName();
    }
}

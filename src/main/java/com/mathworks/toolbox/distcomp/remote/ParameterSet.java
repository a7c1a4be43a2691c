package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A ParameterSet is associated with a CredentialDescription to list the
 * parameters that are allowed when creating a Credential of that type.
 */
public final class ParameterSet {
    private final Set<Parameter<?>> fSet;
    private final CredentialParameter fCredentialParameter;

    /**
     * Construct a set of parameters.
     *
     * @param parameters the parameters to be part of this set.  At most one can
     * have type {@link CredentialParameter}.
     * @throws IllegalArgumentException if more than one {@link CredentialParameter}
     * is specified.
     */
    public ParameterSet(final Parameter<?>... parameters) {
        // LinkedHashSet keeps argument order and drops duplicates by Parameter equality, so
        // getParameters iterates in constructor order.
        final LinkedHashSet<Parameter<?>> set = new LinkedHashSet<Parameter<?>>();

        CredentialParameter credentialParameter = null;
        for (Parameter<?> param : parameters) {
            set.add(param);

            // The count is over the arguments, not the set, so passing the same
            // CredentialParameter twice also throws.
            if (param instanceof CredentialParameter) {
                if (credentialParameter != null) {
                    // Can't have more than one CredentialParameter.
                    throw new IllegalArgumentException("At most one CredentialParameter per ParameterSet, not both " + credentialParameter + " and " + param);
                }

                credentialParameter = (CredentialParameter)param;
            }
        }

        // Null when no argument is a CredentialParameter; hasCredentialParameter tells the two
        // cases apart.
        this.fCredentialParameter = credentialParameter;
        // Prevent further modifications.
        this.fSet = Collections.unmodifiableSet(set);
    }

    /**
     * @return the set of parameters in this set.
     */
    public Set<Parameter<?>> getParameters() {
        return fSet;
    }

    /**
     * @return the  {@link CredentialParameter} in this {@link ParameterSet}.
     */
    public CredentialParameter getCredentialParameter() {
        return fCredentialParameter;
    }

    /**
     * @return true if there is a {@link CredentialParameter} in this
     * {@link ParameterSet}, false otherwise.
     */
    public boolean hasCredentialParameter() {
        return null != fCredentialParameter;
    }

    /**
     * Convenience for common ParameterSet definition.
     */
    public static final ParameterSet EMPTY = new ParameterSet();

    @Override
    public String toString() {
        return "ParameterSet{" +
                "fSet=" + fSet +
                ", fCredentialParameter=" + fCredentialParameter +
                '}';
    }
}

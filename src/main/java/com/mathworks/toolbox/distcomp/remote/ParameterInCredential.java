package com.mathworks.toolbox.distcomp.remote;

/**
 * Parameter to be stored inside a Credential Parameterization.
 * 
 * @param <V> The type of the parameter's value.
 */
public class ParameterInCredential<V> extends ParameterImpl<V> {
    private static final long serialVersionUID = 5362755538637230070L;

    /**
     * Constructs a parameter to be inside a Credential.  No suggested value.
     *
     * @param key the key used to retrieve values for this parameter.
     * @param required whether a value must be specified for this parameter.
     * @param promptFor whether to prompt for this parameter even if a value has
     *        been specified.
     * @param valueClass the class of this parameter's value.
     */
    ParameterInCredential(final PersistentKey key, final boolean required,
                          final boolean promptFor, final Class<V> valueClass) {
        // With no suggestion, getSuggestedValue returns null, and ParameterMap.getOrSuggest gives
        // null when no value is stored.
        super(key, required, promptFor, valueClass);
    }

    /**
     * Constructs a parameter within a Credential.  Parameter must have
     * a suggested value.
     *
     * @param key the key used to retrieve values for this parameter.
     * @param required whether a value must be specified for this parameter.
     * @param promptFor whether to prompt for this parameter even if a value has
     *        been specified.
     * @param valueClass the class of this parameter's value.
     * @param suggestedValue the suggested value for this parameter.
     */
    ParameterInCredential(final PersistentKey key, final boolean required,
                          final boolean promptFor, final Class<V> valueClass,
                          final V suggestedValue) {
        // suggestedValue must be non-null; the superclass asserts it.
        super(key, required, promptFor, valueClass, suggestedValue);
    }

    @Override
    protected String getSimpleName() {
        // Names this class rather than the runtime class, so anonymous subclasses such as those in
        // PasswordCredentialDescription share the prefix ParameterInCredential.
        return ParameterInCredential.class.getSimpleName();
    }
}

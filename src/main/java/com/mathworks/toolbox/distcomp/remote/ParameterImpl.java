package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Implementation of a parameter, common to all parameter subclasses.
 */
public abstract class ParameterImpl<V> implements Parameter<V> {
    private static final long serialVersionUID = 7744328318767324297L;

    /**
     * Only the key takes part in equals and hashCode. Two parameters with the same key but
     * different flags, classes or suggestions are treated as the same map entry.
     */
    private final PersistentKey fKey;
    private final boolean fRequired;
    private final boolean fPromptFor;

    private final Class<V> fValueClass;
    
    private final V fSuggestedValue;

    /**
     * Build a Parameter.
     * Prompt defaults to true.
     *
     * @param key the key used to retrieve values for this parameter.
     * @param required whether it is <em>required</em> that a value be specified
     *        for this parameter.
     * @param valueClass the class of value for this parameter.
     */
    protected ParameterImpl(final PersistentKey key, final boolean required,
                            final Class<V> valueClass) {
        // This form has no suggestion and fixes promptFor at true; a false promptFor needs one of
        // the forms that take it.
        fKey = key;
        fRequired = required;

        fPromptFor = true;
        fValueClass = valueClass;

        // No suggestion.
        fSuggestedValue = null;

        checkLogic();
    }

    /**
     * Build a Parameter with a suggested value.
     * Prompt defaults to true.
     *
     * @param persistentKey the key used to retrieve values for this parameter.
     * @param required whether it is <em>required</em> that a value be specified
     *        for this parameter.
     * @param valueClass the class of value for this parameter.
     * @param suggestedValue the suggested value for this parameter.
     */
    protected ParameterImpl(final PersistentKey persistentKey,
                            final boolean required,
                            final Class<V> valueClass,
                            final V suggestedValue) {
        // A non-null suggestion is checked only when assertions are enabled. With assertions off,
        // a null here gives the same state as the no-suggestion constructors.
        assert (suggestedValue != null);

        fKey = persistentKey;
        fRequired = required;

        fPromptFor = true;
        fValueClass = valueClass;

        fSuggestedValue = suggestedValue;

        checkLogic();
    }

    /**
     * Build a Parameter.
     *
     * @param persistentKey the key used to retrieve values for this parameter.
     * @param required whether it is <em>required</em> that a value be specified
     *        for this parameter.
     * @param promptFor whether the parameter will be prompted for in the user
     *        interface, even if a value/suggested value has been specified.
     * @param valueClass the class of value for this parameter.
     */
    protected ParameterImpl(final PersistentKey persistentKey,
                            final boolean required,
                            final boolean promptFor,
                            final Class<V> valueClass) {
        fKey = persistentKey;
        fRequired = required;

        fPromptFor = promptFor;
        fValueClass = valueClass;

        // No suggestion.
        fSuggestedValue = null;

        checkLogic();
    }

    /**
     * Build a Parameter with a suggested value.
     *
     * @param persistentKey the key used to retrieve values for this parameter.
     * @param required whether it is <em>required</em> that a value be specified
     *        for this parameter.
     * @param promptFor whether the parameter will be prompted for in the user
     *        interface, even if a value has been specified.
     * @param valueClass the class of value for this parameter.
     * @param suggestedValue the suggested value for this parameter.
     */
    protected ParameterImpl(final PersistentKey persistentKey,
                            final boolean required,
                            final boolean promptFor,
                            final Class<V> valueClass,
                            final V suggestedValue) {
        // Same precondition as the four-argument suggestion constructor.
        assert (suggestedValue != null);

        fKey = persistentKey;
        fRequired = required;

        fPromptFor = promptFor;
        fValueClass = valueClass;

        fSuggestedValue = suggestedValue;

        checkLogic();
    }

    /**
     * Validates logical consistency.  Currently takes no action.
     */
    private void checkLogic() {
        final boolean haveValue = (fSuggestedValue != null);
        final boolean valueRequired = (fRequired & ! fPromptFor);

        if (valueRequired & ! haveValue) {
        }
    }

    /**
     * Null when the parameter was built without a suggestion.
     */
    public final V getSuggestedValue() {
        return fSuggestedValue;
    }

    public final PersistentKey getPersistentKey() {
        return fKey;
    }

    public final Class<V> getValueClass() {
        return fValueClass;
    }

    public final boolean isRequired() {
        return fRequired;
    }

    public final boolean promptFor() {
        return fPromptFor;
    }

    /**
     * For example, a ParameterInCredential keyed by the enum constant USERNAME gives
     * "ParameterInCredential.USERNAME".
     */
    public final String getIdentifier() {
        return getSimpleName() + "." + fKey.toString();
    }
    
    /**
     * Gets this parameter class's simple name which identifies the
     * parameter class.
     */
    protected abstract String getSimpleName();

    @Override
    public final String toString() {
        // Only the key is shown, so parameters of different subclasses that share a key print
        // alike.
        return fKey.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Any two ParameterImpl subclasses, anonymous ones included, compare equal when their keys
        // match.
        if (! (obj instanceof ParameterImpl<?>)) {
            return false;
        }

        final ParameterImpl<?> that = (ParameterImpl<?>)obj;
        return this.fKey.equals(that.fKey);
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation rejects null, and otherwise delegates to
     * {@link #checkValueImpl(Object)} for subclass-specific checking.</p>
     */
    public final void checkValue(final Object value) throws InvalidValueException {
        // Null is always rejected here, before any subclass check, so checkValueImpl never sees
        // null through this path.
        if (value == null) {
            throw new ParameterValueNullException(this);
        }

        // The type check runs only with assertions enabled. Otherwise a wrongly typed value
        // reaches checkValueImpl and may fail there with ClassCastException.
        assert getValueClass().isInstance(value) : "The value to check is not an instance of " + getValueClass().getSimpleName();

        @SuppressWarnings("unchecked")
        final V valueCast = (V)value;

        checkValueImpl(valueCast);
    }

    /**
     * Allows subclasses to do special type-checking.
     *
     * <p>This general implementation is a no-op.</p>
     *
     * @see #checkValue(Object)
     */
    public void checkValueImpl(final V value) throws InvalidValueException {
        // Intentionally does nothing.
    }

    /**
     * {@link InvalidValueException} for when this parameter's value is null.
     */
    @SuppressWarnings("serial")
    private static final class ParameterValueNullException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;

        /**
         * Creates an exception explaining that the value is null for parameter.
         *
         * @param parameter the parameter whose value is null.
         */
        ParameterValueNullException(final Parameter<?> parameter) {
            // The message carries only the key's text.
            fBaseMsgID = new remote.ParameterValueNull(parameter.getPersistentKey().toString());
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

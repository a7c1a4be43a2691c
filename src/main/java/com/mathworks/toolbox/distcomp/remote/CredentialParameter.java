/*
 * Holds a Credential as a parameter value, limited to a given set of credential descriptions, one
 * of which is the default. Validation first asserts that the credential's description is one of
 * the allowed ones. It then checks the credential's own parameter map against that description's
 * parameter set. The two parameter-level failures are turned into credential-level
 * InvalidValueExceptions, whose messages come from the remote message catalog.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.util.Set;

/**
 * A credential Parameter subclass.
 */
public class CredentialParameter extends ParameterImpl<Credential> {

    private static final long serialVersionUID = -2388267680102829227L;

    /**
     * Kept by reference exactly as passed to the constructor, and returned as the same set by the
     * getter.
     */
    private final Set<CredentialDescription> fPossibleCredentialDescriptions;
    private final CredentialDescription fDefaultCredentialDescription;

    /**
     * Creates the CredentialParameter with the specified persistent key, that may contain any one
     * of the credentials (and any/all of their associated parameters) contained in the set of
     * {@link CredentialDescription} objects provided
     *
     * @param persistentKey                     The key to uniquely identify the Parameter.
     * @param possibleCredentialDescriptions    All the different kinds of credentials this
     *                                          parameter can contain
     * @param defaultCredentialDescription      The default credential to use if one is not
     *                                          specified
     */
    public CredentialParameter(final Parameter.PersistentKey persistentKey,
                               final Set<CredentialDescription> possibleCredentialDescriptions,
                               final CredentialDescription defaultCredentialDescription) {
        super(persistentKey, true, Credential.class);

        fPossibleCredentialDescriptions = possibleCredentialDescriptions;
        fDefaultCredentialDescription = defaultCredentialDescription;
    }

    public Set<CredentialDescription> getPossibleCredentialDescriptions() {
        return fPossibleCredentialDescriptions;
    }

    public CredentialDescription getDefaultCredentialDescription() {
        return fDefaultCredentialDescription;
    }

    @Override
    public void checkValueImpl(final Credential valueToCheck) throws InvalidValueException {
        // This runs only when assertions are enabled. Without them, a credential whose description
        // is not in the allowed set still goes on to the parameter check below.
        assert fPossibleCredentialDescriptions.contains(valueToCheck.getCredentialDescription()) :
                "The credential parameter " + valueToCheck + " contains an incorrect credential description. " +
                        "The credential description is " + valueToCheck.getCredentialDescription();

        try {
            // The map is checked against the credential's own description. For example, an
            // IdentityFileCredential's map is checked against USERNAME, IDENTITY_FILE and
            // PASSPHRASE.
            valueToCheck.getParameterMap().checkParameters(valueToCheck.getCredentialDescription().getParameterSet());
        } catch (final ParameterNotAllowedException e) {
            // Keeps the offending credential so the message can name its description alongside the
            // cause's text.
            throw new CredentialNotAllowedException(valueToCheck, e);
        } catch (final RequiredParameterMissingException e) {
            throw new RequiredCredentialMissingException(e);
        }
    }

    /**
     * Builds its message on each call from the credential description's toString and the cause's
     * message; the localized variant uses the cause's localized message instead.
     */
    private static final class CredentialNotAllowedException extends InvalidValueException {

        private final Credential fValueToCheck;

        CredentialNotAllowedException(final Credential valueToCheck, final ParameterNotAllowedException e) {
            super(e);
            fValueToCheck = valueToCheck;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CredentialNotAllowed(
                    fValueToCheck.getCredentialDescription().toString(),
                    getCause().getMessage()
            );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CredentialNotAllowed(
                    fValueToCheck.getCredentialDescription().toString(),
                    getCause().getLocalizedMessage()
            );
        }

    }

    /**
     * Neither message carries any detail from the wrapped cause, and both getters return the same
     * kind of message.
     */
    private static final class RequiredCredentialMissingException extends InvalidValueException {

        RequiredCredentialMissingException(final RequiredParameterMissingException e) {
            super(e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.RequiredCredentialMissing();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.RequiredCredentialMissing();
        }

    }

    /**
     * Uses the literal class rather than getClass(), so subclasses and anonymous instances also
     * report "CredentialParameter".
     */
    @Override
    protected String getSimpleName() {
        return CredentialParameter.class.getSimpleName();
    }

}

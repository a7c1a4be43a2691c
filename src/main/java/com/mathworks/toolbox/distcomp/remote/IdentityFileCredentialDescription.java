/*
 * Describes the identity-file credential as a singleton with three parameters, username, identity
 * file and passphrase, each of which validates its own value. The description also creates
 * IdentityFileCredential objects from parameter maps. Each validation failure throws a private
 * InvalidValueException subclass whose message is built once, in its constructor, from the
 * parameter's persistent key.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.io.File;

/**
 * Singleton class to describe a credential that uses a username, an identity file and a
 * passphrase.
 */
public final class IdentityFileCredentialDescription implements CredentialDescription {

    public static final IdentityFileCredentialDescription INSTANCE = new IdentityFileCredentialDescription();

    /**
     * The enum does not override toString, so the messages below show the constant name. For
     * example, a missing identity file reports the key as "IDENTITY_FILE".
     */
    private enum PersistentKey implements Parameter.PersistentKey {
        USERNAME, IDENTITY_FILE, PASSPHRASE,
    }

    /**
     * The fifth argument is the JVM's user.name property, read once when this class is
     * initialised.
     */
    public static final ParameterInCredential<String> USERNAME = new ParameterInCredential<String>(
            PersistentKey.USERNAME,
            false,
            true,
            String.class,
            System.getProperty("user.name")) {

        private static final long serialVersionUID = 1L;


        @Override
        public void checkValueImpl(final String valueToCheck) throws InvalidValueException {
            // Null is rejected before the isEmpty call, so that call cannot throw; an empty string
            // reaches the second check and raises UsernameEmptyException.
            if (valueToCheck == null) {
                throw new UsernameNullException(this);
            }
            if (valueToCheck.isEmpty()) {
                throw new UsernameEmptyException(this);
            }
        }

    };

    public static final ParameterInCredential<File> IDENTITY_FILE = new ParameterInCredential<File>(
            PersistentKey.IDENTITY_FILE,
            true,
            false,
            File.class) {

        private static final long serialVersionUID = 1L;

        @Override
        public void checkValueImpl(final File valueToCheck) throws InvalidValueException {
            // The checks run in a fixed order: null, then a path that does not exist, then a path
            // that exists but is not a regular file, such as a directory.
            if (valueToCheck == null) {
                throw new IdentityFileNullException(this);
            }
            if (!valueToCheck.exists()) {
                throw new IdentityFileEmptyException(this);
            }
            if (!valueToCheck.isFile()) {
                // getName gives only the last path component, so "/home/u/.ssh" is reported as
                // ".ssh".
                throw new IdentityFileFormatException(this, valueToCheck);
            }
        }

    };

    /**
     * The message is built eagerly from the parameter's key, and both message getters return that
     * same object.
     */
    private static final class IdentityFileNullException extends InvalidValueException {

        private final BaseMsgID fBaseMsgID;

        IdentityFileNullException(final Parameter<?> parameter) {
            fBaseMsgID = new remote.IdentityFileNull(parameter.getPersistentKey().toString());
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

    private static final class IdentityFileEmptyException extends InvalidValueException {

        private final BaseMsgID fBaseMsgID;

        IdentityFileEmptyException(final Parameter<?> parameter) {
            fBaseMsgID = new remote.IdentityFileNull(parameter.getPersistentKey().toString());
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

    private static final class IdentityFileFormatException extends InvalidValueException {

        private final BaseMsgID fBaseMsgID;

        IdentityFileFormatException(final Parameter<?> parameter, final File file) {
            fBaseMsgID = new remote.IdentityFileFormat(parameter.getPersistentKey().toString(), file.getName());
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

    public static final ParameterInCredential<Password> PASSPHRASE = new ParameterInCredential<Password>(
            PersistentKey.PASSPHRASE,
            false,
            true,
            Password.class) {

        private static final long serialVersionUID = 1L;

        @Override
        public void checkValueImpl(final Password valueToCheck) throws InvalidValueException {
            // Only null is rejected; an empty passphrase passes this check.
            if (valueToCheck == null) {
                throw new PasswordNullException(this);
            }
        }

    };

    /**
     * Static fields are initialised in textual order, so this set must stay below the three
     * parameter fields; declared above them, it would receive null entries.
     */
    private static final ParameterSet PARAMETERS = new ParameterSet(
            USERNAME,
            IDENTITY_FILE,
            PASSPHRASE);

    /**
     * Private, so INSTANCE is the only instance.
     */
    private IdentityFileCredentialDescription() {
    }

    @Override
    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    @Override
    public Credential create(final ParameterMap parameterMap) {
        // Does no validation itself; the map is checked when the resulting credential goes through
        // CredentialParameter.checkValueImpl.
        return new IdentityFileCredential(parameterMap);
    }

}

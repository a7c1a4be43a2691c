/*
 * Describes the username/password credential as one shared instance that declares its two
 * parameters, USERNAME and PASSWORD. The parameters are collected into a ParameterSet, which
 * ParameterMap.checkParameters uses to reject unknown keys, to require PASSWORD and to run each
 * parameter's value check. create then wraps a map in a PasswordCredential.
 */
package com.mathworks.toolbox.distcomp.remote;

/**
 * Credential description for standard username/password dispatching.
 */
public final class PasswordCredentialDescription implements CredentialDescription {
    /**
     * Single shared instance; the constructor is private, so every credential reports this same
     * object as its description.
     */
    public static final PasswordCredentialDescription INSTANCE = new PasswordCredentialDescription();

    /**
     * Keys for the parameters of this description.
     */
    private enum PersistentKey implements Parameter.PersistentKey {
        /**
         * Enum constants are the persistent keys, and ParameterImpl equality and hashing go by key
         * alone.
         */
        USERNAME,
        PASSWORD,
        ;
    }

    /**
     * Parameter for the username.
     * Default: <code>System.getProperty("user.name");</code>.
     */
    public static final ParameterInCredential<String> USERNAME
            = new ParameterInCredential<String>(PersistentKey.USERNAME, false, true, String.class, System.getProperty("user.name")) {
                private static final long serialVersionUID = 1L;

                @Override
                public void checkValueImpl(final String value) throws InvalidValueException {
                    if (value == null) {
                        throw new UsernameNullException(this);
                    }
                    // Any non-null username is accepted unless it has zero length, so "" throws
                    // UsernameEmptyException.
                    if (value.isEmpty()) {
                        throw new UsernameEmptyException(this);
                    }
                }
            };

    /**
     * Parameter for the password.
     * No default possible.
     */
    public static final ParameterInCredential<Password> PASSWORD
            = new ParameterInCredential<Password>(PersistentKey.PASSWORD, true, true, Password.class) {
                private static final long serialVersionUID = 1L;

                @Override
                public void checkValueImpl(final Password value) throws InvalidValueException {
                    if (value == null) {
                        throw new PasswordNullException(this);
                    } else if (value.getPassword().length == 0) {
                        // getPassword returns a copy, so checking its length leaves the stored
                        // bytes untouched.
                        throw new PasswordEmptyException(this);
                    }
                }
            };


    /**
     * Must stay below USERNAME and PASSWORD, because static fields initialize in order and the set
     * would otherwise capture nulls.
     */
    private static final ParameterSet PARAMETERS = new ParameterSet(USERNAME, PASSWORD);

    private PasswordCredentialDescription() {
        // no op.
    }

    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    /**
     * Keeps the given map by reference and does not check it here.
     */
    public Credential create(final ParameterMap map) {
        return new PasswordCredential(map);
    }
}

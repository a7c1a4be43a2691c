package com.mathworks.toolbox.distcomp.remote;

/**
 * CredentialDescription for username/password credentials.
 * <p>
 * The following credential parameters are allowed:
 * <table>
 * <tr><th>Constant Field Name</th>   <th>Type</th></tr>
 * <tr><td><code>USERNAME</code></td> <td>String</td></tr>
 * <tr><td><code>PASSWORD</code></td> <td>Password</td></tr>
 * </table>
 */
public final class UsernamePasswordCredentialDescription implements
        CredentialDescription {
    /**
     * The single instance of UsernamePasswordCredentialDescription.
     */
    public static final UsernamePasswordCredentialDescription INSTANCE = new UsernamePasswordCredentialDescription();

    /**
     * The username parameter.
     * <p>
     * <b>Summary:</b> <i>Name of user on the remote host</i>
     */
    public static final ParameterInCredential<String> USERNAME;
    /**
     * The password parameter.
     * <p>
     * <b>Summary:</b> <i>Password for remote user</i>
     */
    public static final ParameterInCredential<Password> PASSWORD;

    private static final ParameterSet PARAMETERS;

    static {
        // USERNAME and PASSWORD must be assigned before PARAMETERS is built from them, so all
        // three are set in this block.
        USERNAME = new ParameterInCredential<String>(PersistentKey.USERNAME,
                true, true, String.class);
        PASSWORD = new ParameterInCredential<Password>(PersistentKey.PASSWORD,
                true, true, Password.class);
        PARAMETERS = new ParameterSet(USERNAME, PASSWORD);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private UsernamePasswordCredentialDescription() {
    }

    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    public Credential create(final ParameterMap parameterMap) {
        return new UsernamePasswordCredential(parameterMap);
    }

    /**
     * An enum's toString returns the constant name, so these keys print as USERNAME and PASSWORD.
     */
    private enum PersistentKey implements Parameter.PersistentKey {
        USERNAME, PASSWORD
    }
}

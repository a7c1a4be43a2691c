/*
 * Declares what the SSH protocols take: a credential that is either a password or an identity
 * file, and the server port. The credential kinds sit in an insertion-ordered set wrapped
 * unmodifiable, so they always list password first and then identity file, and cannot be changed.
 * SSH_PARAMETER_SET gathers both constants. It is declared after them because static fields
 * initialize in textual order, and an earlier declaration would see them as null.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parameters of the protocols that reach a host over SSH with JSch.
 */
public final class SshParameter<V> extends ParameterImpl<V> {
    private static final long serialVersionUID = 1L;

    /**
     * Persistent keys for the credential and the port, each used by exactly one constant.
     */
    private enum Key implements Parameter.PersistentKey {
        SSH_CREDENTIAL, PORT
    }

    /**
     * The user's name with a password, or with an identity file and its passphrase; the password
     * kind by default.
     */
    public static final CredentialParameter SSH_CREDENTIAL = new CredentialParameter(
        Key.SSH_CREDENTIAL,
        Collections.unmodifiableSet(new LinkedHashSet<CredentialDescription>(Arrays.<CredentialDescription>asList(
            PasswordCredentialDescription.INSTANCE, IdentityFileCredentialDescription.INSTANCE))),
        PasswordCredentialDescription.INSTANCE);

    /** The port of the SSH server, 22 by default. */
    public static final Parameter<Integer> PORT = new SshParameter<Integer>(Key.PORT, Integer.class, 22);

    /** The complete {@link ParameterSet} of the SSH protocols. */
    public static final ParameterSet SSH_PARAMETER_SET = new ParameterSet(SSH_CREDENTIAL, PORT);

    /**
     * Only PORT is built through this constructor; SSH_CREDENTIAL is a CredentialParameter made
     * directly.
     */
    private SshParameter(final Parameter.PersistentKey key, final Class<V> valueClass, final V suggestedValue) {
        // Hands the suggested value on to ParameterImpl; for PORT this is 22, matching the
        // documented default.
        super(key, false, false, valueClass, suggestedValue);
    }

    @Override
    protected String getSimpleName() {
        return SshParameter.class.getSimpleName();
    }
}

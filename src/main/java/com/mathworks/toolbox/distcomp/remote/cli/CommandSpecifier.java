/*
 * Mutable holder filled in by CommandLineParser. The command is fixed when it is built, and the
 * protocol may be null until a candidate takes the options. The protocol parameter map is created
 * empty and never replaced; it is filled in place through its getter, so writes through the
 * returned map change this specifier. The three credential fields stay null unless a kind of
 * credential was chosen, in which case the parser sets them together. The parser also stores the
 * credential built from them in the protocol parameter map.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

/**
 * What the command line has gathered so far: the command, the protocol to run it with and its
 * parameters, and the credential with its parameters.
 */
final class CommandSpecifier {
    private final Command fCommand;
    /**
     * Live map: getProtocolParameterMap returns it directly, and the parser adds to it instead of
     * setting a new one.
     */
    private final ParameterMap fProtocolParameterMap = new ParameterMap();
    private Protocol fProtocol;
    private CredentialParameter fCredentialParameter;
    private CredentialDescription fCredentialDescription;
    /**
     * Values of the chosen kind's parameters, from which the credential in the protocol map was
     * created; null when no kind was chosen.
     */
    private ParameterMap fCredentialParameterMap;

    /**
     * @param command  the command to run.
     * @param protocol the protocol to run it with, or null if none is chosen yet.
     */
    CommandSpecifier(final Command command, final Protocol protocol) {
        fCommand = command;
        fProtocol = protocol;
    }

    Command getCommand() {
        return fCommand;
    }

    Protocol getProtocol() {
        return fProtocol;
    }

    void setProtocol(final Protocol protocol) {
        fProtocol = protocol;
    }

    ParameterMap getProtocolParameterMap() {
        return fProtocolParameterMap;
    }

    CredentialParameter getCredentialParameter() {
        return fCredentialParameter;
    }

    void setCredentialParameter(final CredentialParameter credentialParameter) {
        fCredentialParameter = credentialParameter;
    }

    /**
     * @return the kind of credential chosen, or null if none is chosen yet.
     */
    CredentialDescription getCredentialDescription() {
        return fCredentialDescription;
    }

    void setCredentialDescription(final CredentialDescription credentialDescription) {
        fCredentialDescription = credentialDescription;
    }

    ParameterMap getCredentialParameterMap() {
        return fCredentialParameterMap;
    }

    void setCredentialParameterMap(final ParameterMap credentialParameterMap) {
        fCredentialParameterMap = credentialParameterMap;
    }
}

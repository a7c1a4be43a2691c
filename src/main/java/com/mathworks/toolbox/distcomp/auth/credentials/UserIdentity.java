/*
 * Wraps a user name string with value equality and a way to strip a domain prefix.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import java.io.Serializable;

/**
 * The name of a user of the job manager, as given, optionally with a domain ("DOMAIN\\user").
 */
public final class UserIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fName;

    public UserIdentity(final String name) {
        fName = name;
    }

    /**
     * @return the user name without its domain
     */
    public String getSimpleUsername() {
        return fName.substring(fName.lastIndexOf('\\') + 1);
    }

    @Override
    public boolean equals(final Object other) {
        // An exact, case-sensitive match on the full name, domain included.
        return other instanceof UserIdentity && ((UserIdentity) other).fName.equals(fName);
    }

    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}

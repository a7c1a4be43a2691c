/*
 * Holds a job manager's lookup URL and name as an immutable value, whose equality, hash and text
 * all come from those two strings, so it can serve as a map key.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

/**
 * Where a job manager is found: the lookup URL and its name.
 */
public final class JobManagerAddress {

    private final String fLookupURL;
    private final String fName;

    public JobManagerAddress(final String lookupURL, final String name) {
        fLookupURL = lookupURL;
        fName = name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof JobManagerAddress && ((JobManagerAddress) other).fLookupURL.equals(fLookupURL)
            && ((JobManagerAddress) other).fName.equals(fName);
    }

    @Override
    public int hashCode() {
        return fLookupURL.hashCode() * 31 + fName.hashCode();
    }

    @Override
    public String toString() {
        // Gives name@URL; for example, a name "jm" and a URL "host" print as jm@host.
        return fName + "@" + fLookupURL;
    }
}

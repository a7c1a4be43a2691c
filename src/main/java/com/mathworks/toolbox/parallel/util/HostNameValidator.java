/*
 * Checks the form of a host name without resolving it: first the whole length, then each
 * dot-separated label against a pattern.
 */
package com.mathworks.toolbox.parallel.util;

import java.util.regex.Pattern;

/**
 * Checks the form of host names: dot-separated labels of letters, digits and hyphens (RFC 1123),
 * each 1 to 63 characters that neither start nor end with a hyphen, at most 253 characters in
 * all. Dotted IPv4 addresses have this form too.
 */
public final class HostNameValidator {

    /**
     * One letter or digit, or two to 63 characters with hyphens allowed only inside: "a" and "a-b"
     * match, "a-" does not.
     */
    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
    private static final int MAX_LENGTH = 253;

    private HostNameValidator() {
    }

    /**
     * @return true if the name is a well-formed host name
     */
    public static boolean validate(final String hostName) {
        if (hostName == null || hostName.isEmpty() || hostName.length() > MAX_LENGTH) {
            return false;
        }
        // One trailing dot is allowed; "." leaves an empty name, whose single empty label fails.
        final String name = hostName.endsWith(".") ? hostName.substring(0, hostName.length() - 1) : hostName;
        // The limit of -1 keeps empty labels, so "a..b" fails.
        for (final String label : name.split("\\.", -1)) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
        }
        return true;
    }
}

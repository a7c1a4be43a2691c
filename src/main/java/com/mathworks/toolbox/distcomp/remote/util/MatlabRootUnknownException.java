/*
 * Checked exception that findMatlabRoot in PathUtils throws when no root is given and the
 * matlabroot property is unset or empty. Its constructor is package-private, so only this package
 * raises it.
 */
package com.mathworks.toolbox.distcomp.remote.util;

/**
 * Thrown when the installation folder of the product is neither given nor known to this JVM.
 */
public final class MatlabRootUnknownException extends Exception {
    private static final long serialVersionUID = 1L;

    MatlabRootUnknownException() {
        super("The installation root is neither specified nor set in the matlabroot system property.");
    }
}

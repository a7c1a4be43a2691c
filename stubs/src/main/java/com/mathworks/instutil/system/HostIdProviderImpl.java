/*
 * Stand-in for the installer's native host id library, which is not here: it can't be loaded.
 */
package com.mathworks.instutil.system;

import com.mathworks.instutil.JNIException;

public class HostIdProviderImpl implements HostIdProvider {
    public HostIdProviderImpl(String nativeLibraryPath) throws JNIException {
        throw new JNIException("No native host id library in " + nativeLibraryPath);
    }
}

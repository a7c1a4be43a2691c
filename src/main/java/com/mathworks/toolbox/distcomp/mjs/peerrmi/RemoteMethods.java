package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches and provides information about remote methods.
 */
final class RemoteMethods {
    /**
     * Remembers the answer for each Method and is only touched under this object's lock.
     */
    private Map<Method, Boolean> fRemoteMethodCache;

    RemoteMethods() {
        super();

        fRemoteMethodCache = new HashMap<Method, Boolean>();
    }

    /**
     * Determines and caches the fact that a method is or is not remote.
     *
     * @param method the method to check
     * @return {@code true} if the method is a remote method (i.e. has {@link
     *         RemoteException} or one of its superclasses in its {@code throws} clause,
     *         {@code false} otherwise
     */
    synchronized boolean isRemoteMethod(final Method method) {
        // The check and the insert both run under the lock, so each method is examined at most
        // once per instance.
        if (!fRemoteMethodCache.containsKey(method)) {
            fRemoteMethodCache.put(method, doIsRemoteMethod(method));
        }

        return fRemoteMethodCache.get(method);
    }

    /**
     * Determines whether the given method is a remote method, i.e. is to be
     * invoked on a remote machine.
     *
     * @param method the method to check.
     * @return true if the method is a remote method.
     */
    private static boolean doIsRemoteMethod(final Method method) {
        for (Class<?> exceptionType : method.getExceptionTypes()) {
            // Matches RemoteException and its supertypes, such as IOException or Exception. A
            // throws clause naming only a subclass of RemoteException does not match.
            if (exceptionType.isAssignableFrom(RemoteException.class)) {
                return true;
            }
        }

        return false;
    }
}

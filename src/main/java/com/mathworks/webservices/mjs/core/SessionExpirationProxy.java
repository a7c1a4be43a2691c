/*
 * Wraps an access object in a dynamic proxy for one interface. Every call first renews the session
 * if the client says renewal is due, then runs on the target. If the target throws
 * SessionExpiredException and a relogin succeeds, the call is repeated once.
 */
package com.mathworks.webservices.mjs.core;

import com.mathworks.webservices.mjs.exception.SessionExpiredException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hands each call on to an access object of the client, logging in again first when the
 * session is due to be renewed, and once more when the service answers that the session has
 * expired, after which the call is made again.
 */
public final class SessionExpirationProxy implements InvocationHandler {

    private final Object fTarget;
    private final GDSWebServiceClient fClient;

    private SessionExpirationProxy(Object target, GDSWebServiceClient client) {
        fTarget = target;
        fClient = client;
    }

    public static Object newInstance(Object target, Class<?> accessInterface, GDSWebServiceClient client) {
        // The proxy implements only accessInterface, so callers must use the returned object
        // through that interface, not as the target's class.
        return Proxy.newProxyInstance(accessInterface.getClassLoader(), new Class<?>[] {accessInterface},
                new SessionExpirationProxy(target, client));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (fClient.isReloginDue()) {
            fClient.relogin();
        }
        try {
            return method.invoke(fTarget, args);
        } catch (InvocationTargetException e) {
            // Only one retry is made. If relogin returns false, the first cause is rethrown. A
            // second failure of any kind is unwrapped and rethrown without another attempt.
            if (e.getCause() instanceof SessionExpiredException && fClient.relogin()) {
                try {
                    return method.invoke(fTarget, args);
                } catch (InvocationTargetException again) {
                    throw again.getCause();
                }
            }
            // Unwrapping the cause lets callers catch the target's own exception rather than the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}

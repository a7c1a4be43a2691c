/*
 * Declares the contract for a group that both emits output and handles returns, and a builder that
 * creates the concrete group by reflection. The caller's JoinInfo names the implementation class.
 * The builder looks up that class's public four-argument build method and invokes it with the
 * supplied handler, registry, connections and instance. Reflective lookup and invocation failures
 * are all rethrown as IllegalArgumentException naming the class.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

/**
 * Internal communication group interface.
 *
 * A group that both produces output messages and handles return messages, with a dispatcher for
 * the messages it receives.
 */
public interface CommunicationGroup extends OutputGroup, ReturnGroup {

    /**
     * Set the dispatcher for messages from this component. An executor service is supplied so
     * that some setup can be done on a separate thread.
     */
    public Awaitable setDispatcher( final Dispatcher<Message> cmdSystem,
                                    final ExecutorService exSvc );

    /**
     * Takes a Connection to add to the group; which connections are accepted and how they are used
     * is left to each implementation.
     */
    public void addConnection( final Connection connection );

    /**
     * Remove the given instance from this group.
     */
    public void removeInstance( Instance instance );

    /**
     * Register a new communication observer.
     */
    public void addCommunicationObserver( final CommunicationObserver communicationObserver );

    /**
     * Counterpart of addCommunicationObserver for unregistering an observer.
     */
    public void removeCommunicationObserver( final CommunicationObserver communicationObserver );

    /**
     * Holds only static helpers; the private constructor stops instances from being created.
     */
    public final static class CommunicationGroupBuilder {
        private CommunicationGroupBuilder() {}

        /**
         * Helper to get a "build" method from a class.
         */
        private static Method getBuildMethod( Class< ? extends CommunicationGroup > klass ) {
            try {
                // getMethod matches on the exact parameter types, so build must be public and
                // declared with exactly these four types in this order; inherited public methods
                // also match.
                final Method method =
                    klass.getMethod( "build", ErrorHandler.class, ObservableMessageRegistry.class,
                                     Connection[].class, Instance.class );
                return method;
            } catch( NoSuchMethodException nsmex ) {
                throw new IllegalArgumentException( klass.getSimpleName() +
                                                    "'s build() method not available: " +
                                                    nsmex.getMessage() );
            }

        }

        /**
         * Resolves the implementation class from joinInfo, finds its build method, then calls it
         * and casts the result; the cast throws ClassCastException if build returns an object that
         * is not a CommunicationGroup.
         */
        public static CommunicationGroup buildCommunicationGroup( final JoinInfo joinInfo,
                                                                  final ErrorHandler errorHandler,
                                                                  final ObservableMessageRegistry messageRegistry,
                                                                  final Connection[] connections,
                                                                  final Instance instance ) {
            final Class< ? extends CommunicationGroup > klass =
                joinInfo.getGroupImplementation();
            final Method method = getBuildMethod( klass );
            try {
                // The class object is passed as the receiver, which reflection ignores when build
                // is static.
                return (CommunicationGroup)method.invoke( klass,
                                                          errorHandler, messageRegistry,
                                                          connections, instance );
            } catch( IllegalAccessException iae ) {
                // Raised when build is not accessible to this reflective call, for example when
                // its declaring class is not public.
                throw new IllegalArgumentException( klass.getSimpleName() +
                                                    "'s build() method is not accessible: " +
                                                    iae.getMessage() );
            } catch( InvocationTargetException ite ) {
                // An exception thrown from inside build arrives wrapped as
                // InvocationTargetException and is reported here as IllegalArgumentException
                // without attaching it as the cause.
                throw new IllegalArgumentException( klass.getSimpleName() +
                                                    " is the wrong target for the method " +
                                                    method + " : " + ite.getMessage() );
            }

        }
    }
}

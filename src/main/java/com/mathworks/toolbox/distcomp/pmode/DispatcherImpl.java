/*
 * Routes incoming messages by type: when a dispatcher is added, reflection finds the message type
 * its dispatch method takes, and each message then goes to every registration whose type it is an
 * instance of, in the order they were added.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message to the dispatchers registered for its kind: a dispatcher takes the messages
 * of the type its dispatch method is declared for, and their subtypes.
 */
public final class DispatcherImpl implements Dispatcher<Message> {
    /**
     * Copy-on-write, so dispatchers may be added while a dispatch is iterating; that dispatch
     * works on the list as it was.
     */
    private final List<Registration> fDispatchers = new CopyOnWriteArrayList<>();

    public static DispatcherImpl create() {
        return new DispatcherImpl();
    }

    private DispatcherImpl() {
    }

    public void addDispatcher(final Dispatcher<? extends Message> dispatcher) {
        fDispatchers.add(new Registration(messageTypeOf(dispatcher), dispatcher));
    }

    @Override
    public void dispatch(final Message message, final Instance instance) {
        boolean dispatched = false;
        // Every match receives the message, not only the first, so a message of two registered
        // types reaches both dispatchers.
        for (Registration registration : fDispatchers) {
            if (registration.fType.isInstance(message)) {
                registration.dispatch(message, instance);
                dispatched = true;
            }
        }
        if (!dispatched) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "No dispatcher for " + message + " from " + instance);
        }
    }

    /**
     * The most specific message type among the dispatcher's declared dispatch methods.
     */
    private static Class<?> messageTypeOf(final Dispatcher<? extends Message> dispatcher) {
        Class<?> type = Message.class;
        for (Method method : dispatcher.getClass().getMethods()) {
            final Class<?>[] parameters = method.getParameterTypes();
            // Bridge methods are skipped, and a parameter type replaces the current one only if it
            // is a subtype of it, so the search follows ever narrower types from Message. A
            // Dispatcher<TransferCommand> declaring dispatch(TransferCommand, Instance) gets
            // TransferCommand; a dispatcher with no such method stays at Message and receives
            // every message.
            if (method.getName().equals("dispatch") && !method.isBridge() && parameters.length == 2
                && parameters[1] == Instance.class && type.isAssignableFrom(parameters[0])) {
                type = parameters[0];
            }
        }
        return type;
    }

    private static final class Registration {
        private final Class<?> fType;
        private final Dispatcher<? extends Message> fDispatcher;

        Registration(final Class<?> type, final Dispatcher<? extends Message> dispatcher) {
            fType = type;
            fDispatcher = dispatcher;
        }

        @SuppressWarnings("unchecked")
        void dispatch(final Message message, final Instance instance) {
            ((Dispatcher<Message>) fDispatcher).dispatch(message, instance);
        }
    }
}

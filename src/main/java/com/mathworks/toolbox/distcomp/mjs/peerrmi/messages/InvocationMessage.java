package com.mathworks.toolbox.distcomp.mjs.peerrmi.messages;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.Log;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Message that encapsulates an invocation on remote objects.
 */
public final class InvocationMessage implements ObservableMessage {
    /**
     * The logging tag for this class. Used to disambiguate log messages
     */
    private static final String TAG = InvocationMessage.class.getSimpleName();

    /**
     * Atomic sequence generator used to uniquely identify this message.
     */
    private static final AtomicLong sSequenceGenerator = new AtomicLong(1);

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -8685311226147189074L;

    /**
     * The name of the method to invoke.
     */
    private final String fMethodName;

    /**
     * The types of the parameters to the method.
     */
    private final Class<?>[] fParameterTypes;

    /**
     * The ID of the object to invoke the method on.
     */
    private final ObjectRegistry.ID fObjectId;

    /**
     * The arguments to the method.
     */
    private final Object[] fArguments;

    /**
     * This message's unique sequence number.
     */
    private final long fSequenceNumber = sSequenceGenerator.getAndIncrement();

    /**
     * Creates a new invocation message to invoke the named method on the
     * object. The method to invoke must take the given types of parameters,
     * and the given arguments will be passed to the method.
     *
     * @param id             the ID of the object to invoke the method on
     * @param methodName     the name of the method to invoke
     * @param parameterTypes the types of parameters that the method takes
     * @param arguments      the arguments to the method.
     */
    public InvocationMessage(final ObjectRegistry.ID id,
                             final String methodName,
                             final Class<?>[] parameterTypes,
                             final Object[] arguments) {
        super();

        // The arrays are kept by reference, not copied.
        fMethodName = methodName;
        fParameterTypes = parameterTypes;
        fObjectId = id;
        fArguments = arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSequenceNumber() {
        // Taken from a static counter at construction. The first message created after class load
        // gets 1, then 2, 3 and so on.
        return fSequenceNumber;
    }

    /**
     * Gets the ID of the object this message is directed to.
     *
     * @return the ID of the object
     */
    public ObjectRegistry.ID getObjectId() {
        return fObjectId;
    }

    /**
     * Invokes the method defined in this message on the given object.
     *
     * @param object The object upon which the method should be called.
     * @return the value returned by the method.
     * @throws InvocationTargetException the method threw an exception
     *                                   itself.
     * @throws IllegalAccessException    permission was denied
     * @throws NoSuchMethodException     if the method could not be found on the
     *                                   object
     */
    protected Object invokeMethod(final Remote object)
        throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, on the runtime class of
        // the target, with exactly these parameter types. Anything else gives
        // NoSuchMethodException.
        Method method = object.getClass().getMethod(fMethodName,
            fParameterTypes);
        Log.LOGGER.info(TAG + ": Invoking " + method.getDeclaringClass().getSimpleName() + "." + fMethodName +
            " on " + object);
        // A null fArguments is accepted when the method takes no parameters. Primitive parameters
        // are unboxed from their wrappers.
        return method.invoke(object, fArguments);
    }

    /**
     * Invokes the method defined in this message upon the given object.
     *
     * @param object The object upon which the method will be called.
     * @param id     the sequence number to give the return message
     * @return the return message containing the result or exception of the
     *         invocation
     */
    public InvocationReturnMessage invoke(final Remote object, final long id) {
        // Every handled outcome becomes a return message tagged with the caller's id, not this
        // message's sequence number. Other exceptions raised by reflection itself, such as
        // IllegalArgumentException for mismatched arguments, propagate to the caller.
        try {
            Object result = invokeMethod(object);
            return new InvocationReturnMessage(id, result);
        } catch (InvocationTargetException ite) {
            // Unwraps the reflection wrapper so the client sees the exception the method itself
            // threw.
            return new InvocationReturnMessage(id, ite.getTargetException());
        } catch (IllegalAccessException iae) {
            return new InvocationReturnMessage(id, iae);
        } catch (NoSuchMethodException nsme) {
            return new InvocationReturnMessage(id, nsme);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Array fields are listed element by element and may be null.
        return "InvocationMessage{" +
            "fMethodName='" + fMethodName + '\'' +
            ", fParameterTypes=" + (fParameterTypes == null ? null : Arrays.asList(fParameterTypes)) +
            ", fObjectId=" + fObjectId +
            ", fArguments=" + (fArguments == null ? null : Arrays.asList(fArguments)) +
            ", fSequenceNumber=" + fSequenceNumber +
            '}';
    }
}

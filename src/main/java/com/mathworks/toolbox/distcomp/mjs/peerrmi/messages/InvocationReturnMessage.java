package com.mathworks.toolbox.distcomp.mjs.peerrmi.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Return message from a remote object back to the invoking client.
 */
public final class InvocationReturnMessage extends DefaultFinalReturnMessage {
    /**
     * This class's serial version UID.
     */
    private static final long serialVersionUID = 5188748193497944653L;

    /**
     * @serial The exception thrown by the invocation.
     */
    private final Throwable fThrowable;

    /**
     * @serial The result of the invocation.
     */
    private final Object fResult;

    /**
     * Constructs an invocation return object which holds the successful
     * result of a method call on a remote object.
     *
     * @param sequenceNumber The sequence number of the invocation that the
     *                       invocation return corresponds to.
     * @param result         the object to return
     */
    protected InvocationReturnMessage(final long sequenceNumber, final Object result) {
        // Success form. Because the class is final, protected means only this package can build
        // it.
        super(sequenceNumber);

        fResult = result;
        // Only one of result and throwable is set, and a null throwable is what marks success.
        fThrowable = null;
    }

    /**
     * Constructs an invocation return object which holds the exception
     * thrown by a method call on a remote object.
     *
     * @param functionId the ID associated with this message, also corresponds
     *                   to the invocation message this is a response to
     * @param result     the exception thrown by the method call.
     */
    public InvocationReturnMessage(final long functionId, final Throwable result) {
        // Overloads are chosen by static type. A Throwable typed as Object goes to the success
        // constructor and comes back as a result, not rethrown.
        super(functionId);

        fResult = null;
        // Passing null here yields a message that reads as a success with a null result.
        fThrowable = result;
    }

    /**
     * Returns the result object returned by the method invocation on the
     * remote object. If there was an exception then the result is
     * {@code null}.
     *
     * @return the result returned by the method invocation
     */
    public Object getResult() {
        return fResult;
    }

    /**
     * Returns the exception that was thrown as a result of the method
     * invocation on the remote object. If there was no exception then this
     * is {@code null}.
     *
     * @return the exception that was thrown by the method invocation
     */
    public Throwable getThrowable() {
        return fThrowable;
    }

    @Override
    public String toString() {
        return "InvocationReturnMessage{" +
            "fResult=" + fResult +
            ", fThrowable=" + fThrowable +
            '}';
    }
}

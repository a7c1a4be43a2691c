package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

/**
 * Message sent by labnum 1 after an SPMD block whose Composite needs to be disposed
 * to indicate either success or failure.  If an exception occurs during an SPMD block,
 * the exception is represented by a marker object so it can be kept in a local array
 * on the Client until the Composite which generated it is disposed.
 *
 *
 */
final class SpmdBlockResult extends DefaultReturnMessage {
    private static final long serialVersionUID = -8641321723241607068L;

    /**
     * A single shared instance with no error and a null exception. Its sequence number of -1 does
     * not identify any particular request.
     */
    final static SpmdBlockResult NO_ERROR_RESULT =
        new SpmdBlockResult(-1, false, null);

    private final boolean fGotError;
    /**
     * This may be null, as in NO_ERROR_RESULT. It is held as Object so it stays in serialized form
     * until a caller casts it.
     */
    private final Object fSerializedException;

    /** Constructor */
    SpmdBlockResult(final long originalSequenceNumber, final boolean gotError,
                        final Object exception) {
        super(originalSequenceNumber);
        this.fGotError = gotError;
        this.fSerializedException = exception;
    }

    /** Indicate whether an exception was caught on labnum 1 */
    public boolean isError() {
        return fGotError;
    }

    /** Returned reference may be null or a serialized exception.  Cast at your own risk! */
    public Object getException() {
        return fSerializedException;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The exception is deliberately left out of the text.
        return this.getClass().getName() + "[fOriginalSequenceNumber = " + fOriginalSequenceNumber +
               ", fGotError = " + fGotError + "]";
    }
}

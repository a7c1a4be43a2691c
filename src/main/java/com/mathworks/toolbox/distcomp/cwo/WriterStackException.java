package com.mathworks.toolbox.distcomp.cwo;

/**
 * <p>Exceptions that occur when interacting with a <code>WriterStack</code></p>
 *
 */
public class WriterStackException extends Exception {

    /**
     * <p>Constructs a <code>WriterStackException</code> with the given message</p>
     *
     * @param errorMessage the detail message
     */
    WriterStackException(final String errorMessage) {
        // The constructor is package-private, so only classes in this package, such as
        // WriterStack, can create the exception; code elsewhere can only catch it.
        super(errorMessage);
    }
}

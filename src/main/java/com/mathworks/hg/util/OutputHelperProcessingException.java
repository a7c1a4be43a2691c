/*
 * A checked exception that carries only a message; PaintDisabledHandler.setPaintDisabled declares
 * it.
 */
package com.mathworks.hg.util;

/**
 * A step of printing or exporting a figure failed.
 */
public class OutputHelperProcessingException extends Exception
{
    public OutputHelperProcessingException(String message)
    {
        super(message);
    }
}

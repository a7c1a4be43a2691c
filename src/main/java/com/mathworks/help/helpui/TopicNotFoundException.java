/*
 * Checked exception whose message explains why a help topic could not be resolved.
 */
package com.mathworks.help.helpui;

public class TopicNotFoundException extends Exception
{
    public TopicNotFoundException(final String message) {
        super(message);
    }
}

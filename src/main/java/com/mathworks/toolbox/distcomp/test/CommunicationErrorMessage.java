/*
 * Carries a localized error message as a message creator plus the arguments to fill it with. Each
 * getter hands the stored arguments back to the creator, so the text is built each time it is
 * asked for rather than stored.
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.util.Arrays;

/**
 * Data holder for communication error messages.
 */
public class CommunicationErrorMessage implements HasI18nMatlabIdentifiedMessage {

    private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
    private final Object[] fArguments;

    public CommunicationErrorMessage(final I18nMatlabIdentifiedMessageCreator messageCreator,
                                     final Object... arguments) {
        fMessageCreator = messageCreator;
        // The array is copied so that later changes by the caller to the varargs array cannot
        // change the message. The copy is shallow, so the argument objects themselves are shared.
        // A null array throws NullPointerException here.
        fArguments = Arrays.copyOf(arguments, arguments.length);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessage()
     */
    public String getMessage() {
        return fMessageCreator.createMessage(fArguments);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fArguments);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessageID()
     */
    public String getMessageID() {
        return fMessageCreator.getMessageID();
    }
}

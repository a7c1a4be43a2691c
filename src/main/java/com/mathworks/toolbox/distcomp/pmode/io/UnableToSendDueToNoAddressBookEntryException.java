/*
 * Signals that a message named an instance with no address book entry. One message ID is built at
 * construction from the instance's string form and answers both the plain and the localized
 * message lookups.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;

/**
 * A message was addressed to an instance that the group has not heard of (yet): no connection
 * leads to it. Nothing was sent; the sender may try again once the instance has joined.
 */
public final class UnableToSendDueToNoAddressBookEntryException extends NoSuchDestinationException {
    private static final long serialVersionUID = 1L;

    private final BaseMsgID fMessageID;

    UnableToSendDueToNoAddressBookEntryException(final Instance instance) {
        // String.valueOf turns a null instance into the text "null" rather than throwing, so
        // construction never fails on a null instance.
        fMessageID = new peermessaging.NoEntryInAddressBook(String.valueOf(instance));
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }

    /**
     * Returns the very same ID as getFilledMessage, so both lookups show identical text.
     */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}

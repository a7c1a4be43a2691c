/*
 * Exception whose message text is built on demand from a fixed message ID through an XML message
 * creator. This gives plain and localized message variants and a catalog-qualified identifier.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public class DataTransferException extends Exception implements
        I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * Takes no arguments, so every instance carries the same message ID.
     */
    public DataTransferException() {
        super();
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = new mjs.UnableToTransferJVMLimitation();
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // Joins the catalog ID and message ID with a colon, in the form catalog:message.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}

/*
 * Stand-in for the host's message catalog base class: a message of a catalog, named by the
 * catalog id and the message id, with the arguments that fill it. The host's generated catalog
 * classes (com.mathworks.resources.*) extend it with one nested class per message.
 */
package com.mathworks.resource_core;

import java.io.Serializable;

public class BaseMsgID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fCatalogId;
    private final String fMessageId;
    private final Object[] fArguments;

    protected BaseMsgID(final String catalogId, final String messageId, final Object... arguments) {
        fCatalogId = catalogId;
        fMessageId = messageId;
        fArguments = arguments.clone();
    }

    public String getCatalogId() {
        return fCatalogId;
    }

    public String getMessageId() {
        return fMessageId;
    }

    public Object[] getArguments() {
        return fArguments.clone();
    }
}

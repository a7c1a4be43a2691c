/*
 * Holds one process-wide builder and lazily creates one MessageService and one
 * MessageServiceOpaque from it, all under the class lock. A builder must be set before either
 * getter first runs, or getBuilder throws NotImplementedException.
 */
package com.mathworks.messageservice;

import com.mathworks.messageservice.builders.MessageServiceBuilder;

import org.apache.commons.lang.NotImplementedException;

public class MessageServiceFactory {
    private static volatile MessageServiceBuilder builderImpl = null;
    private static volatile MessageService service = null;
    private static volatile MessageServiceOpaque serviceOpaque = null;

    public static synchronized MessageService getMessageService() {
        if (service == null) {
            service = getBuilder().getMessageService();
        }
        return service;
    }

    public static synchronized MessageServiceOpaque getMessageServiceOpaque() {
        if (serviceOpaque == null) {
            serviceOpaque = getBuilder().getMessageServiceOpaque();
        }
        return serviceOpaque;
    }

    public static synchronized void setMessageServiceBuilder(MessageServiceBuilder builder) {
        builderImpl = builder;
        // Only clearing the builder drops the cached services; installing a new builder keeps
        // those already created.
        if (builder == null) {
            serviceOpaque = null;
            service = null;
        }
    }

    public static synchronized MessageServiceBuilder getBuilder() {
        if (builderImpl == null) {
            throw new NotImplementedException();
        }
        return builderImpl;
    }
}

/*
 * Supplies both kinds of message service, the one for Java objects and the one for opaque bytes.
 */
package com.mathworks.messageservice.builders;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceOpaque;

/**
 * Creates the services that MessageServiceFactory hands out.
 */
public interface MessageServiceBuilder {
    MessageServiceOpaque getMessageServiceOpaque();

    MessageService getMessageService();
}

/*
 * Supplies the services that MessageServiceFactory caches: the opaque service comes from
 * OpaqueServiceUtils, and each getMessageService call builds a new MessageServiceJSONImpl.
 */
package com.mathworks.messageservice;

import com.mathworks.messageservice.builders.MessageServiceBuilder;
import com.mathworks.messageservice.json.MessageServiceJSONImpl;
import com.mathworks.messageservice.utils.OpaqueServiceUtils;

public class MessageServiceBuilderImpl implements MessageServiceBuilder {
    @Override
    public MessageServiceOpaque getMessageServiceOpaque() {
        return OpaqueServiceUtils.getOpaqueMessageService();
    }

    @Override
    public MessageService getMessageService() {
        return new MessageServiceJSONImpl();
    }
}

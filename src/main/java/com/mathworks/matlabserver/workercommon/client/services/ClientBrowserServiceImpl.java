/*
 * Turns each openWithBrowser call into a request message queued in this service's message
 * container, keyed by the message class. Nothing is sent here; the queued messages are reached
 * through getMessageContainer.
 */
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.file.OpenWithBrowserRequestMessageDO;

public class ClientBrowserServiceImpl implements ClientBrowserService {
    private MessageContainerDO messageContainer = new MessageContainerDO();

    @Override
    public void openWithBrowser(String uri) {
        OpenWithBrowserRequestMessageDO request = new OpenWithBrowserRequestMessageDO(uri);
        messageContainer.addMessage(OpenWithBrowserRequestMessageDO.class, request);
    }

    @Override
    public MessageContainerDO getMessageContainer() {
        return messageContainer;
    }
}

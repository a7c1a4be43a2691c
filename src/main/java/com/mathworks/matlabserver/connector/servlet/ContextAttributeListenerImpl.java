/*
 * Waits for the CometD server to be published as a servlet context attribute, then builds the
 * messaging pipeline around it. A JSON converter, a message service chain and a dispatcher gateway
 * feed a ConnectorCometDispatchService, which is registered in the client service registry. When
 * the process-wide message service is an asynchronous push implementation, the dispatch service is
 * also added as its push consumer. Attribute removal and replacement are ignored.
 */
package com.mathworks.matlabserver.connector.servlet;

import com.mathworks.matlabserver.connector.messaging.client.ConnectorCometDispatchService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;
import com.mathworks.matlabserver.webappcommon.dispatcher.DispatcherBaseGateway;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

import org.cometd.bayeux.server.BayeuxServer;

public class ContextAttributeListenerImpl implements ServletContextAttributeListener {

	@Override
	public void attributeAdded(ServletContextAttributeEvent event) {
		// Only the attribute named "org.cometd.bayeux" starts setup, and setup runs again each
		// time that attribute is added.
		if(event.getName().equals("org.cometd.bayeux")){
			BayeuxServer bayeuxServer = (BayeuxServer) event.getValue();
            JsonConverterServiceImpl jsonConverterService = new JsonConverterServiceImpl(new ClassLookupServiceImpl());
            MessageServiceChainImpl messageServiceChain = new MessageServiceChainImpl();
            DispatcherBaseGateway dispatcherBaseGateway = new DispatcherBaseGateway(messageServiceChain);
            ClientServiceRegistryFactory.getClientServiceRegistry().registerService("ConnectorCometDispatchService", new ConnectorCometDispatchService(bayeuxServer, jsonConverterService, dispatcherBaseGateway, "matlab"));
            registerMessagePushConsumer();
		}
	}

	@Override
	public void attributeRemoved(ServletContextAttributeEvent event) {
	}

	@Override
	public void attributeReplaced(ServletContextAttributeEvent event) {
	}
	
	/**
	 * Called after the registration in attributeAdded; a message service of any other type is left
	 * without a push consumer.
	 */
	private void registerMessagePushConsumer(){
		if(MessageServiceFactory.getMessageServiceOpaque() instanceof MessageServiceAsyncPushImpl){
			((MessageServiceAsyncPushImpl)MessageServiceFactory.getMessageServiceOpaque()).addMessagePushConsumer(ConnectorCometDispatchService.getService());
		}
	}

}

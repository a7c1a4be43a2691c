package com.mathworks.matlabserver.common.transport.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.matlabserver.common.transport.rmi.message.RMIClientMessageManager;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIServerMessageService;
import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.client.ClientTypeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import host.ConnectorHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * The rmi job: a message service exported with a registry made from a bootstrap file, looked up
 * and sent messages on loopback.
 */
public class RMIMessageServiceTest {

    @Test
    public void messagesCrossTheRmiBoundaryToTheExportedServiceAndBack() throws Exception {
        ConnectorHost.rmiOnLoopback();
        int port = ConnectorHost.freePort();
        File bootstrap = File.createTempFile("bootstrap", ".properties");
        bootstrap.deleteOnExit();
        Files.write(bootstrap.toPath(), ("rmi.host=localhost\nrmi.port=" + port + "\n").getBytes(StandardCharsets.UTF_8));
                RMIServerMessageService service = new RMIServerMessageService(new MessageService() {
            @Override
            public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
                for (ClientTypeRequestMessageDO request : messages.getAndConsumeMessages(ClientTypeRequestMessageDO.class)) {
                    ClientTypeResponseMessageDO response = new ClientTypeResponseMessageDO();
                    response.getProperties().put("type", request.getType());
                    messages.addMessage(ClientTypeResponseMessageDO.class, response);
                }
                return messages;
            }

            @Override
            public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
                return sendMessages(userToken, messages);
            }
        });
        RMIServerManagerBootstrapExtended server = new RMIServerManagerBootstrapExtended(bootstrap.getPath(), service, "MessageService");
        try {
            RMIRegistryManagerExtended registry = RMIRegistryManagerExtended.getRMIRegistryManagerForHost("localhost", port);
            MessageContainerDO request = new MessageContainerDO();
            ClientTypeRequestMessageDO clientType = new ClientTypeRequestMessageDO();
            clientType.set("type", "jsd");
            request.addMessage(ClientTypeRequestMessageDO.class, clientType);
            MessageContainerDO reply = new RMIClientMessageManager(registry, "MessageService").sendMessages(request);
            assertEquals(0, reply.getMessages(ClientTypeRequestMessageDO.class).size());
            assertEquals("jsd", reply.getMessage(ClientTypeResponseMessageDO.class).getProperties().get("type"));

            try {
                new RMIClientMessageManager(registry, "NoSuchService").sendMessages(request);
                fail("an unknown lookup name has no remote proxy");
            } catch (IllegalStateException e) {
                assertEquals("No remote proxy available", e.getMessage());
            }
        } finally {
            server.stopServer();
            UnicastRemoteObject.unexportObject(service, true);
        }
    }
}
